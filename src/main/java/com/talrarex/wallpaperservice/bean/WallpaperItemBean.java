/*
 * Holds one wallpaper entry: an int code and, for code -1, a source image path. save() decodes
 * that image and writes a PNG copy into the app's files/medias folder, keeping the copy's path so
 * delete() can remove it later. The nested deserializer rebuilds entries from JSON using only
 * imageCode and, for code -1, imageAbsolutePath. A parsed entry therefore has no copy yet, and its
 * next save() makes one. The bitmap field lacks @Expose, so a Gson set to honor only exposed
 * fields leaves it out.
 */
package com.talrarex.wallpaperservice.bean;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.talrarex.wallpaperservice.SystemApplication;
import com.talrarex.wallpaperservice.common.utils.BitmapUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.UUID;

public class WallpaperItemBean implements Serializable {

    private static final String TAG = "WallpaperItemBean";

    @Expose
    private int imageCode;
    private Bitmap customImageBitmap;
    @Expose
    private String duplicatePath;
    @Expose
    private String imageAbsolutePath;

    /**
     * Any code other than -1 gets an empty path, which makes save() skip it; code -1 leaves the
     * path null until it is set.
     */
    public WallpaperItemBean(int imageCode) {
        this.imageCode = imageCode;
        if (imageCode != -1) {
            this.imageAbsolutePath = "";
        }
    }

    public void save() {
        if (!"".equals(imageAbsolutePath)) {
            customImageBitmap = BitmapUtils.decodeSampledBitmapFromFile(imageAbsolutePath,
                    BitmapUtils.DEFAULT_WIDTH, BitmapUtils.DEFAULT_HEIGHT);

            // A copy is written at most once per item: once duplicatePath is set, later calls
            // still decode but write nothing, and a failed decode writes nothing.
            if (duplicatePath == null && customImageBitmap != null) {
                // A random UUID name keeps two copies of the same source from overwriting each
                // other, for example files/medias/<uuid>.png under the app's data folder.
                String path = "/data/data/" + SystemApplication.applicationContext.getPackageName()
                +"/files/medias/" + UUID.randomUUID().toString() + ".png";
                Log.d(TAG, "save: " + path);
                BitmapUtils.saveBitmap2file(customImageBitmap, path);
                duplicatePath = path;
                // The bitmap is recycled after the copy is written, so callers must not draw what
                // getCustomImageBitmap() returns after such a save.
                if (!customImageBitmap.isRecycled()) {
                    customImageBitmap.recycle();
                }
            }
        }
    }

    public void delete() {
        // Only the copy is removed, never the source file; duplicatePath is kept, so a repeated
        // call finds no file and does nothing.
        if (duplicatePath != null) {
            File file = new File(duplicatePath);
            if (file.exists()) {
                boolean delete = file.delete();
                Log.d(TAG, "delete: " + duplicatePath + " " + delete);
            }
        }
    }

    public String getImageAbsolutePath() {
        return imageAbsolutePath;
    }

    public void setImageAbsolutePath(String imageAbsolutePath) {
        this.imageAbsolutePath = imageAbsolutePath;
    }

    public int getImageCode() {
        return imageCode;
    }

    public void setImageCode(int imageCode) {
        this.imageCode = imageCode;
    }

    public Bitmap getCustomImageBitmap() {
        return customImageBitmap;
    }

    public void setCustomImageBitmap(Bitmap customImageBitmap) {
        this.customImageBitmap = customImageBitmap;
    }

    public String getDuplicatePath() {
        return duplicatePath;
    }

    public void setDuplicatePath(String duplicatePath) {
        this.duplicatePath = duplicatePath;
    }

    @Override
    public String toString() {
        return "WallpaperItemBean{" +
                ", imageCode=" + imageCode +
                ", customImageBitmap=" + customImageBitmap +
                ", duplicatePath='" + duplicatePath + '\'' +
                ", imageAbsolutePath='" + imageAbsolutePath + '\'' +
                '}';
    }

    public static class WallPaperNoDuplicateDeserializer implements JsonDeserializer<WallpaperItemBean> {

        @Override
        public WallpaperItemBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            // imageCode must be present; duplicatePath is never read, so the copy must be made
            // again.
            int imageCode = jsonObject.get("imageCode").getAsInt();
            Log.d(TAG, "deserialize: " + imageCode);
            WallpaperItemBean item = new WallpaperItemBean(imageCode);
            if (imageCode == -1) {
                if (jsonObject.get("imageAbsolutePath") != null) {
                    item.setImageAbsolutePath(jsonObject.get("imageAbsolutePath").getAsString());
                }
            }
            return item;
        }
    }
}
