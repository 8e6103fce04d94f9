/*
 * Holds the style settings for one download list item (background, divider, index picture, title,
 * progress bar and file text), filled from JSON by Gson. Gson reads each field under its
 * camel-case name and also accepts the snake-case alternate, as it is spelled in the annotation.
 * Setters store raw values. The getters for sizes and margins return them through getRealSize or
 * getRealMargins from DDStyleConfig, while colors, flags and text sizes are public fields read as
 * stored. getBackground combines the item colors, stroke and corner radius into one Drawable.
 */
package com.alsavo.app.download.style;

import android.graphics.drawable.Drawable;

import com.alsavo.commons.v3.attribute.DDColor;
import com.alsavo.commons.v3.attribute.DDMargins;
import com.alsavo.commons.v3.style.DDStyleConfig;
import com.alsavo.commons.v3.utils.DDBackgroundUtil;
import com.google.gson.annotations.SerializedName;

public class DDStyleConfigDownloadItem extends DDStyleConfig {
    // 背景样式
    @SerializedName(value = "itemBackgroundNor", alternate = "item_background_nor") public DDColor itemBackgroundNor;
    @SerializedName(value = "itemBackgroundPre", alternate = "item_background_pre") public DDColor itemBackgroundPre;
    /**
     * Read through getItemCornerRadius, which converts it, but getBackground uses this stored
     * value directly.
     */
    @SerializedName(value = "itemCornerRadius", alternate = "item_corner_radius") private int itemCornerRadius;
    @SerializedName(value = "itemStrokeWidth", alternate = "item_stroke_width") private int itemStrokeWidth;
    @SerializedName(value = "itemStrokeColor", alternate = "item_stroke_color") public DDColor itemStrokeColor;
    @SerializedName(value = "itemPadding", alternate = "item_padding") private DDMargins itemPadding;
    @SerializedName(value = "itemMargin", alternate = "item_margin") private DDMargins itemMargin;
    @SerializedName(value = "dividerColor", alternate = "divider_color") public DDColor dividerColor;
    /**
     * Kept as a float, while getDividerHeight returns the int produced by getRealSize.
     */
    @SerializedName(value = "dividerHeight", alternate = "divider_height") private float dividerHeight;
    @SerializedName(value = "dividerMargin", alternate = "divider_margin") private DDMargins dividerMargin;
    // 图片样式
    @SerializedName(value = "isIndexPicVisiable", alternate = "is_indexpic_visiable") public boolean isIndexPicVisiable;
    @SerializedName(value = "indexPicWidth", alternate = "indexpic_width") private int indexPicWidth;
    @SerializedName(value = "indexPicHeight", alternate = "indexpic_height") private int indexPicHeight;
    @SerializedName(value = "indexPicRadius", alternate = "indexpic_radius") private int indexPicRadius;
    @SerializedName(value = "isIndexPicMask", alternate = "is_indexpic_mask") public boolean isIndexPicMask;
    @SerializedName(value = "indexPicMaskColor", alternate = "indexpic_mask_color") public DDColor indexPicMaskColor;
    @SerializedName(value = "isIndexPicDefaultVisiable", alternate = "is_indexpic_default_visiable") public boolean isIndexPicDefaultVisiable;
    // 标题样式
    @SerializedName(value = "isTitleVisible", alternate = "is_title_visiable") public boolean isTitleVisible;
    @SerializedName(value = "titleTextAlignment", alternate = "title_text_alignment") public String titleTextAlignment;
    @SerializedName(value = "titleTextSize", alternate = "title_text_size") public int titleTextSize;
    @SerializedName(value = "titleTextColor", alternate = "title_text_color") public DDColor titleTextColor;
    @SerializedName(value = "titleLineNum", alternate = "title_line_num") public int titleLineNum;
    @SerializedName(value = "titleLineSpace", alternate = "title_line_space") private float titleLineSpace;
    @SerializedName(value = "isTitleBold", alternate = "is_title_bold") public boolean isTitleBold;
    /**
     * The alternate key is title_is_shadow_effect, not title_shadow_effect.
     */
    @SerializedName(value = "titleShadowEffect", alternate = "title_is_shadow_effect") public boolean titleShadowEffect;
    @SerializedName(value = "titleShadowColor", alternate = "title_shadow_color") public DDColor titleShadowColor;
    /**
     * Stored and exposed as a plain int, with no conversion.
     */
    @SerializedName(value = "titleShadowDirection", alternate = "title_shadow_direction") public int titleShadowDirection;
    @SerializedName(value = "titleShadowRadius", alternate = "title_shadow_radius") private float titleShadowRadius;
    @SerializedName(value = "titlePadding", alternate = "title_padding") private DDMargins titlePadding;
    @SerializedName(value = "titleMargin", alternate = "title_margin") private DDMargins titleMargin;

    // 进度条样式
    @SerializedName(value = "progressBarBgNor", alternate = "progress_bar_bg_nor") public DDColor progressBarBgNor;
    @SerializedName(value = "progressBarBgCache", alternate = "progress_bar_bg_cache") public DDColor progressBarBgCache;
    /**
     * Stored raw and returned through getRealSize by getProgressBarHeight.
     */
    @SerializedName(value = "progressBarHeight", alternate = "progress_bar_height") private int progressBarHeight;
    @SerializedName(value = "progressBarMargin", alternate = "progress_bar_margin") private DDMargins progressBarMargin;
    @SerializedName(value = "progressTextSize", alternate = "progress_text_size") public int progressTextSize;
    @SerializedName(value = "progressTextColor", alternate = "progress_text_color") public DDColor progressTextColor;
    @SerializedName(value = "fileTextSize", alternate = "file_text_size") public int fileTextSize;
    @SerializedName(value = "fileTextColor", alternate = "file_text_color") public DDColor fileTextColor;
    /**
     * Passes the stored stroke width and corner radius, not the results of getItemStrokeWidth and
     * getItemCornerRadius, together with the two background colors and the stroke color.
     */
    public Drawable getBackground() {
        return DDBackgroundUtil.getBackgroundDrawable(itemBackgroundNor,
                itemBackgroundPre, itemStrokeColor, itemStrokeWidth,
                itemCornerRadius);
    }

    /**
     * The setters assign without conversion. A value set here is converted by the matching getter
     * exactly as one read from JSON, because both end up in the same field.
     */
    public void setItemBackgroundNor(DDColor itemBackgroundNor) {
        this.itemBackgroundNor = itemBackgroundNor;
    }

    public void setItemBackgroundPre(DDColor itemBackgroundPre) {
        this.itemBackgroundPre = itemBackgroundPre;
    }

    public void setItemCornerRadius(int itemCornerRadius) {
        this.itemCornerRadius = itemCornerRadius;
    }

    public void setItemStrokeWidth(int itemStrokeWidth) {
        this.itemStrokeWidth = itemStrokeWidth;
    }

    public void setItemStrokeColor(DDColor itemStrokeColor) {
        this.itemStrokeColor = itemStrokeColor;
    }

    public void setItemPadding(DDMargins itemPadding) {
        this.itemPadding = itemPadding;
    }

    public void setItemMargin(DDMargins itemMargin) {
        this.itemMargin = itemMargin;
    }

    public void setDividerColor(DDColor dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setDividerHeight(float dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    public void setDividerMargin(DDMargins dividerMargin) {
        this.dividerMargin = dividerMargin;
    }

    /**
     * This setter spells Indexpic, while the field it sets is isIndexPicVisiable; the other index
     * picture setters below follow the same spelling.
     */
    public void setIndexpicVisiable(boolean isIndexPicVisiable) {
        this.isIndexPicVisiable = isIndexPicVisiable;
    }

    public void setIndexpicWidth(int indexPicWidth) {
        this.indexPicWidth = indexPicWidth;
    }

    public void setIndexpicHeight(int indexPicHeight) {
        this.indexPicHeight = indexPicHeight;
    }

    public void setIndexpicRadius(int indexPicRadius) {
        this.indexPicRadius = indexPicRadius;
    }

    public void setIndexpicMask(boolean isIndexPicMask) {
        this.isIndexPicMask = isIndexPicMask;
    }

    public void setIndexpicMaskColor(DDColor indexPicMaskColor) {
        this.indexPicMaskColor = indexPicMaskColor;
    }

    public void setIndexpicDefaultVisiable(boolean isIndexPicDefaultVisiable) {
        this.isIndexPicDefaultVisiable = isIndexPicDefaultVisiable;
    }

    /**
     * Sets isTitleVisible, despite the Visiable spelling in the method name.
     */
    public void setIsTitleVisiable(boolean isTitleVisible) {
        this.isTitleVisible = isTitleVisible;
    }

    public void setTitleTextAlignment(String titleTextAlignment) {
        this.titleTextAlignment = titleTextAlignment;
    }

    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public void setTitleTextColor(DDColor titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public void setTitleLineNum(int titleLineNum) {
        this.titleLineNum = titleLineNum;
    }

    public void setTitleLineSpace(float titleLineSpace) {
        this.titleLineSpace = titleLineSpace;
    }

    public void setIsTitleBold(boolean isTitleBold) {
        this.isTitleBold = isTitleBold;
    }

    /**
     * Sets titleShadowEffect; the name follows the JSON alternate key rather than the field.
     */
    public void setTitleIsShadowEffect(boolean titleShadowEffect) {
        this.titleShadowEffect = titleShadowEffect;
    }

    public void setTitleShadowColor(DDColor titleShadowColor) {
        this.titleShadowColor = titleShadowColor;
    }

    public void setTitleShadowDirection(int titleShadowDirection) {
        this.titleShadowDirection = titleShadowDirection;
    }

    public void setTitleShadowRadius(float titleShadowRadius) {
        this.titleShadowRadius = titleShadowRadius;
    }

    public void setTitlePadding(DDMargins titlePadding) {
        this.titlePadding = titlePadding;
    }

    public void setTitleMargin(DDMargins titleMargin) {
        this.titleMargin = titleMargin;
    }

    /**
     * The progress bar and file text setters below only assign, like the rest.
     */
    public void setProgressBarBgNor(DDColor progressBarBgNor) {
        this.progressBarBgNor = progressBarBgNor;
    }

    public void setProgressBarBgCache(DDColor progressBarBgCache) {
        this.progressBarBgCache = progressBarBgCache;
    }

    public void setProgressBarHeight(int progressBarHeight) {
        this.progressBarHeight = progressBarHeight;
    }

    public void setProgressBarMargin(DDMargins progressBarMargin) {
        this.progressBarMargin = progressBarMargin;
    }

    public void setProgressTextSize(int progressTextSize) {
        this.progressTextSize = progressTextSize;
    }

    public void setProgressTextColor(DDColor progressTextColor) {
        this.progressTextColor = progressTextColor;
    }

    public void setFileTextSize(int fileTextSize) {
        this.fileTextSize = fileTextSize;
    }

    public void setFileTextColor(DDColor fileTextColor) {
        this.fileTextColor = fileTextColor;
    }
    /**
     * Each getter converts on every call and keeps no cache, so a later setter call changes the
     * next result.
     */
    public int getItemCornerRadius() {
        return getRealSize(itemCornerRadius);
    }

    public int getItemStrokeWidth() {
        return getRealSize(itemStrokeWidth);
    }

    /**
     * Passes the stored margins, which stay null unless JSON or setItemPadding supplied them.
     */
    public DDMargins getItemPadding() {
        return getRealMargins(itemPadding);
    }

    public DDMargins getItemMargin() {
        return getRealMargins(itemMargin);
    }

    /**
     * The float height goes to getRealSize, which yields an int here.
     */
    public int getDividerHeight() {
        return getRealSize(dividerHeight);
    }

    public int getIndexPicWidth() {
        return getRealSize(indexPicWidth);
    }

    public int getIndexPicHeight() {
        return getRealSize(indexPicHeight);
    }

    public int getIndexPicRadius() {
        return getRealSize(indexPicRadius);
    }

    /**
     * The float line spacing is converted to an int in the same way.
     */
    public int getTitleLineSpace() {
        return getRealSize(titleLineSpace);
    }

    /**
     * The float shadow radius is likewise returned as an int.
     */
    public int getTitleShadowRadius() {
        return getRealSize(titleShadowRadius);
    }

    public DDMargins getTitlePadding() {
        return getRealMargins(titlePadding);
    }

    public DDMargins getTitleMargin() {
        return getRealMargins(titleMargin);
    }

    /**
     * An int height from JSON or setProgressBarHeight, returned converted.
     */
    public int getProgressBarHeight() {
        return getRealSize(progressBarHeight);
    }

    public DDMargins getProgressBarMargin() {
        return getRealMargins(progressBarMargin);
    }

    /**
     * Like the other margin getters, this returns getRealMargins of the stored object, which is
     * null unless set.
     */
    public DDMargins getDividerMargin() {
        return getRealMargins(dividerMargin);
    }
}
