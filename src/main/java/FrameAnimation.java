/*
 * Plays a frame-by-frame animation built from numbered image files and a binary frame table. Call
 * loadImages and loadData before paint; each frame draws its listed parts at per-part offsets from
 * the given position. nextFrame advances up to the last frame and then reports that the animation
 * has finished. release drops all the arrays.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.resource.io.DataReader;
import engine.resource.io.ResourceLoader;

public class FrameAnimation {
	public void paint(Graphics g, int x, int y) {
		// Frames loaded with a zero part count are stored as null, so they draw nothing.
		if (frameImageIds[currentFrame] != null) {
			for (int i = 0; i < frameImageIds[currentFrame].length; i++) {
				g.drawImage(images[frameImageIds[currentFrame][i]], x
						+ frameOffsetX[currentFrame][i], y
						+ frameOffsetY[currentFrame][i], 0);
			}
		}
	}

	public boolean nextFrame() {
		// Stays on the last frame instead of wrapping: with 3 frames, successive calls return
		// false, false, then true, and currentFrame stays at 2.
		if (currentFrame >= frameCount - 1) {
			return true;
		} else {
			currentFrame++;
			return false;
		}
	}

	public int getCurrentFrame() {
		return currentFrame;
	}

	public void reset() {
		currentFrame = 0;
	}

	public void loadImages(String headName, int count) throws IOException {
		images = new Image[count];
		for (int i = 0; i < count; i++) {
			// Files are named by appending the index, so headName "a" with count 2 loads a0.dat
			// and a1.dat; part image ids index into this array.
			images[i] = ResourceLoader.load(headName + i + ".dat");

		}
	}

	// Frame data: frame count, then per frame a part count followed by
	// (image index, x offset, y offset) for each part.
	public void loadData(String fn) throws IOException {
		DataReader dr = new DataReader(fn);
		frameCount = dr.readShort();
		if (frameCount > 0) {
			frameImageIds = new byte[frameCount][];
			frameOffsetX = new short[frameCount][];
			frameOffsetY = new short[frameCount][];
			for (int i = 0; i < frameCount; i++) {
				int k = dr.readByte();
				if (k > 0) {
					frameImageIds[i] = new byte[k];
					frameOffsetX[i] = new short[k];
					frameOffsetY[i] = new short[k];
					for (int j = 0; j < k; j++) {
						frameImageIds[i][j] = (byte) dr.readByte();
						frameOffsetX[i][j] = dr.readShort();
						frameOffsetY[i][j] = dr.readShort();
					}
				} else {
					frameImageIds[i] = null;
					frameOffsetX[i] = null;
					frameOffsetY[i] = null;
				}
			}
		}
		dr.close();
		dr = null;
	}

	public void release() {
		if (frameImageIds != null) {
			for (int i = 0; i < frameCount; i++) {
				if (frameImageIds[i] != null) {
					frameImageIds[i] = null;
					frameOffsetX[i] = null;
					frameOffsetY[i] = null;

				}

			}
			frameImageIds = null;
			frameOffsetX = null;
			frameOffsetY = null;
		}
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				if (images[i] != null) {
					images[i] = null;
				}
			}
			images = null;
		}

	}

	Image[] images;

	short frameCount;
	byte[][] frameImageIds;
	short[][] frameOffsetX;
	short[][] frameOffsetY;

	/**
	 * loadData does not reset this, so call reset when reusing an instance with new data.
	 */
	int currentFrame = 0;

}
