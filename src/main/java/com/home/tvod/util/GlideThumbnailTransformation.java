package com.home.tvod.util;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Cuts the seek-preview tile for one playback position out of a thumbnail sprite. The sprite is a
 * grid of rows x columns tiles, one every interval milliseconds, read row by row: position 25 s
 * with a 10 s interval is tile 2, i.e. column 2 % columns, row 2 / columns. Positions past the
 * last tile show the last tile. The tile is part of the cache key, so each position gets its own
 * cached picture.
 */
public class GlideThumbnailTransformation extends BitmapTransformation {
    private static final String ID = "com.home.tvod.util.GlideThumbnailTransformation";

    private final int rows;
    private final int columns;
    private final int tileColumn;
    private final int tileRow;

    public GlideThumbnailTransformation(long position, int rows, int columns, int interval) {
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
        long index = interval > 0 ? position / interval : 0;
        index = Math.max(0, Math.min(index, (long) this.rows * this.columns - 1));
        this.tileColumn = (int) (index % this.columns);
        this.tileRow = (int) (index / this.columns);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int tileWidth = Math.max(1, toTransform.getWidth() / columns);
        int tileHeight = Math.max(1, toTransform.getHeight() / rows);
        int x = Math.min(tileColumn * tileWidth, toTransform.getWidth() - tileWidth);
        int y = Math.min(tileRow * tileHeight, toTransform.getHeight() - tileHeight);
        return Bitmap.createBitmap(toTransform, Math.max(0, x), Math.max(0, y), tileWidth, tileHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + rows + "x" + columns + "@" + tileColumn + "," + tileRow).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GlideThumbnailTransformation)) {
            return false;
        }
        GlideThumbnailTransformation other = (GlideThumbnailTransformation) o;
        return rows == other.rows && columns == other.columns
                && tileColumn == other.tileColumn && tileRow == other.tileRow;
    }

    @Override
    public int hashCode() {
        return (ID + rows + "x" + columns + "@" + tileColumn + "," + tileRow).hashCode();
    }
}
