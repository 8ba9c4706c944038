/*
 * Decodes image files at reduced size and writes bitmaps out as PNG.
 */
package com.gardedor.platform.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFactory {

	/**
	 * 按比例缩小图片，使其约为 w×h；读不出图片时返回 null
	 */
	public Bitmap ratio(String imgPath, float w, float h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This first pass only fills outWidth and outHeight; no pixels are allocated.
		BitmapFactory.decodeFile(imgPath, opts);
		// Scale by the larger ratio so that both sides fit. For example, 4000x3000 into 800x600
		// gives max(5, 5) = 5, and 1000x3000 into 800x600 also gives 5.
		int be = (int) Math.max(opts.outWidth / w, opts.outHeight / h);
		// A ratio below 1 (the image is already small, or its bounds were unreadable) falls back
		// to 1, meaning full size.
		opts.inSampleSize = be < 1 ? 1 : be;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imgPath, opts);
	}

	/**
	 * 把图片以 PNG 保存到 outPath
	 */
	public void storeImage(Bitmap bitmap, String outPath) throws FileNotFoundException {
		FileOutputStream os = new FileOutputStream(outPath);
		// Quality 100 is passed, but PNG is lossless and ignores it.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
