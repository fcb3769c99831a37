/*
 * Runs a loop that takes sprite and bitmap pairs from taskQueue one at a time. Each bitmap's
 * pixels go to a new temp file under penSettings.cacheDirectory, and the file path, width and
 * height are recorded on the sprite. The bitmap is recycled after every task, whether it was
 * written or skipped. An interrupt during take ends the thread.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes queued sprite bitmaps as raw pixel files into the cache directory.
 */
public final class BitmapCacheWriter extends Thread {
	public StrokeSettings penSettings;
	public LinkedBlockingQueue<SpriteBitmapPair> taskQueue = new LinkedBlockingQueue<SpriteBitmapPair>();	
	
	public BitmapCacheWriter(StrokeSettings penSettings) {
		this.penSettings = penSettings;
	}
	
	@Override
	public final void run() {
		SpriteBitmapPair task = null;
		
		while (true) {
			FileOutputStream stream = null;
			
			try {
				task = taskQueue.take();
				
				if (this.penSettings.cacheDirectory == null) {
					continue;
				}
								
				File tempDir = new File(this.penSettings.cacheDirectory);
				tempDir.mkdirs();
				
				File file = null;			
				file = File.createTempFile("cachedSprite", ".raw", tempDir);
				
				if (file == null) {
					continue;
				}
					
				stream = new FileOutputStream(file);
				
				// Four bytes per pixel: a 100x50 bitmap fills a 20000-byte buffer.
				ByteBuffer byteBuffer = ByteBuffer.allocate(task.bitmap.getWidth() * task.bitmap.getHeight() * 4);
				task.bitmap.copyPixelsToBuffer(byteBuffer);
				stream.write(byteBuffer.array());	
				
				task.sprite.setCachePath(file.getAbsolutePath());
				task.sprite.width = task.bitmap.getWidth();
				task.sprite.height = task.bitmap.getHeight();
			} catch (InterruptedException e) {
				break;
			} catch (IOException e) {
				continue;
			} finally {	
				if (stream != null) { 
					try { 
						stream.close(); 
					} catch (IOException e) { 
					}
				}
				
				if (task != null && task.bitmap != null) {
					task.bitmap.recycle();
					task.bitmap = null;
				}
			}
		}
	}	
}
