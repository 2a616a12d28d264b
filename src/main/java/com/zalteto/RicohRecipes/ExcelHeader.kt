/*
 * Maps each spreadsheet column title to a constant, with the title text kept in key. The order
 * method returns the setting columns to show for one camera group, in display order. The result
 * depends only on the given OrderType, so it can be called on any constant. Columns outside both
 * lists, such as Recipe, Date, Photographs, FilterEffect and GrainEffect, are never returned by
 * it.
 */
package com.zalteto.RicohRecipes

enum class ExcelHeader(val key: String) {
    Recipe(key = "Recipe"),
    Collection("Collection"),
    RecipeID("Recipe ID"),
    Camera("Camera"),
    Date("Date"),
    ColorOrBW("Color or B&W"),
    Subscription("Subscription"),
    Effect("Effect"),
    ImageSetting("Image Setting"),
    DynamicRangeCompensation("Dynamic Range Compensation"),
    PeripheralIlluminationCorrection("Peripheral Illumin. Corr."),
    Vividness("Vividness"), Saturation("Saturation"), Contrast("Contrast"),
    ContrastHighlight("Contrast (Highlight)"), ContrastShadow("Contrast (Shadow)"),
    Sharpness(
        key = "Sharpness"), Hue("Hue"), HighLowKey("High/Low Key"), Shading("Shading"),
    Clarity(key = "Clarity"), ToningEffect("Toning Effect"),
    Vignetting(key = "Vignetting"), HighlightCorrection("Highlight Correction"),
    ShadowCorrection("Shadow Correction"), NoiseReduction("Noise Reduction"),
    WhiteBalance(key = "White Balance"), WBCompensationAB("WB Compensation A/B"),
    WBCompensationGM("WB Compensation G/M"), ISO(key = "ISO"),
    ExposureCompensation("Exposure Compensation"), RecipeWebsite("Recipe Website"),
    FeaturePicture("Feature Picture"), Photographs("Photographs"), FilterEffect("Filter Effect"),
    GrainEffect("Grain Effect");
    /**
     * Only the argument picks the list, and the receiver constant is ignored.
     */
    fun order(type: OrderType): Array<ExcelHeader> {
        return when (type) {
            // Returns 14 columns, including Vividness, Vignetting and DynamicRangeCompensation,
            // which the GRIII list leaves out.
            OrderType.GRGRII -> arrayOf(Effect, ImageSetting, Hue, Vividness, Contrast,
                Sharpness, Vignetting,
                DynamicRangeCompensation, NoiseReduction, WhiteBalance, WBCompensationAB,
                WBCompensationGM, ISO, ExposureCompensation)
            // Returns 21 columns. It swaps Vividness for Saturation and adds the highlight,
            // shadow, toning, shading, clarity and peripheral correction columns.
            OrderType.GRIII -> arrayOf(Effect, ImageSetting,
                Saturation, Hue, HighLowKey, Contrast, ContrastHighlight, ContrastShadow,
                Sharpness, ToningEffect, Shading, Clarity,
                HighlightCorrection, ShadowCorrection, PeripheralIlluminationCorrection,
            NoiseReduction, WhiteBalance, WBCompensationAB, WBCompensationGM,
            ISO, ExposureCompensation)
        }
    }
}
