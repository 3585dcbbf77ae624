/*
 * Loads MIDP images from resources and from byte packs, can recolor palette-based PNGs before
 * decoding, and keeps a running estimate of image memory. A pack starts with a big-endian short
 * count, then one short length per image, then the image bytes back to back. loadImageArray
 * streams a pack from a resource, while decodeImageArray and createImageFromXpak walk an in-memory
 * pack by adding each length to an offset. Recoloring copies the PNG, edits the RGB entries of its
 * PLTE chunk and rewrites that chunk's CRC. Each decode goes through createImageFromBytes or
 * loadImage, so trackImage adds two bytes per pixel to memoryUsage, and releaseImage subtracts the
 * same amount.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageTools
{
	/**
	 * Used only as a receiver for getClass(), so the static methods can call getResourceAsStream.
	 */
	private static ImageTools	instance	= new ImageTools();
	/**
	 * Running estimate in bytes at two bytes per pixel, raised by trackImage and lowered by
	 * releaseImage.
	 */
	private static int			memoryUsage	= 0;

	public static Image[] loadImageArray(final String path) {
		DataInputStream dis = null;
		// Declared outside the try so the error message can report the size entry or image being
		// read when the failure happened; -1 means it failed before the size table.
		int i = -1;
		try {
			final InputStream in = instance.getClass().getResourceAsStream(path);
			if (in == null) {
				throw new IOException("file not found!");
			}
			dis = new DataInputStream(in);
			// Counts and sizes are read as signed shorts, so a stored value above 32767 comes back
			// negative and is rejected by the checks.
			final int count = dis.readShort();
			if (count <= 0) {
				throw new IllegalArgumentException("number (" + count + ") of images not valid");
			}
			final int[] sizes = new int[count];
			final Image[] array = new Image[count];
			int bufferSize = 0;
			for (i = 0; i < count; ++i) {
				sizes[i] = dis.readShort();
				// A single buffer of the largest size is reused for every image, because
				// createImage reads only the first sizes[i] bytes of it.
				bufferSize = Math.max(bufferSize, sizes[i]);
			}
			if (bufferSize <= 0) {
				throw new IllegalArgumentException("invalid max size (" + bufferSize + ") determined");
			}
			final byte[] data = new byte[bufferSize];
			for (i = 0; i < sizes.length; ++i) {
				int bytesRead = 0;
				int readOffset = 0;
				// read may return fewer bytes than requested, so this loops until the image is
				// filled or the stream ends; for example, sizes[i]=1000 may arrive as 600 and then
				// 400.
				do {
					bytesRead = dis.read(data, readOffset, sizes[i] - readOffset);
					if (bytesRead != -1) {
						readOffset += bytesRead;
					}
				} while (bytesRead != -1 && readOffset < sizes[i]);
				// The stream ended before this image's bytes were complete.
				if (bytesRead == -1 && readOffset < sizes[i]) {
					throw new IllegalArgumentException("read image data is incomplete");
				}
				array[i] = createImageFromBytes(data, 0, sizes[i]);
			}
			dis.close();
			System.gc();
			return array;
		} catch (Exception e) {
			try {
				if (dis != null) {
					dis.close();
				}
			} catch (IOException x) {
			}
			throw sneakyThrow(new Exception("ImageTools.loadImageArray() \"" + path + "\" index " + i + " [msg: \""
					+ e.getMessage() + "\" class: " + e.getClass().getName() + "]"));
		}
	}

	public static Image[] createImageArray(final byte[] bytes, final int hue, final int numImages,
			final int arraySize) {
		// Decodes the pack through decodeImageArray with every adjustment argument set to zero.
		return decodeImageArray(bytes, hue, 0, 0, 0, 0, 0, 0);
	}

	/**
	 * Parses the size table, then passes each image slice through transformPng and decodes the
	 * recolored copy. Any throwable propagates unchecked.
	 */
	public static Image[] decodeImageArray(final byte[] bytes, final int hue, final int saturation, final int brightness,
			final int contrast, final int redBalance, final int greenBalance, final int blueBalance) {
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new ByteArrayInputStream(bytes));
			final int count = dis.readShort();
			final int[] sizes = new int[count];
			final Image[] array = new Image[count];
			int bufferSize = 0;
			for (int i = 0; i < count; ++i) {
				sizes[i] = dis.readShort();
				bufferSize = Math.max(bufferSize, sizes[i]);
			}
			dis.close();
			// Image data starts after the 2-byte count and 2 bytes per size entry; a count of 3
			// gives an offset of 8.
			int offs = 2 + (count << 1);
			for (int i = 0; i < sizes.length; ++i) {
				final int len = sizes[i];
				// transformPng returns null for a slice without the PNG signature, so png.length
				// then throws and the catch rethrows that exception.
				final byte[] png = transformPng(bytes, offs, len, false, hue, saturation, brightness, contrast, redBalance, greenBalance, blueBalance);
				array[i] = createImageFromBytes(png, 0, png.length);
				offs += len;
			}
			return array;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Decodes a single image of the pack directly from data at its computed offset, without
	 * copying it.
	 */
	public static Image createImageFromXpak(final byte[] data, final int index) {
		final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		try {
			final int count = dis.readShort();
			final int[] sizes = new int[count];
			for (int i = 0; i < count; ++i) {
				sizes[i] = dis.readShort();
			}
			dis.close();
			System.gc();
			int offs = 2 + (count << 1);
			for (int i = 0; i < sizes.length; ++i) {
				// A negative index or one at or past the count never matches, so the method
				// returns null.
				if (i == index) {
					return createImageFromBytes(data, offs, sizes[i]);
				}
				offs += sizes[i];
			}
			return null;
		} catch (Exception e) {
			throw new GameError("ImageTools.createImageFromXpak() error");
		}
	}

	public static Image createInvertedImage(final byte[] data, final int offset, final int length) {
		// Each palette color becomes 255 minus each channel; a PNG without a PLTE chunk is decoded
		// as an unchanged copy.
		final byte[] png = transformPng(data, 0, length, true, 0, 0, 0, 0, 0, 0, 0);
		return createImageFromBytes(png, 0, png.length);
	}

	public static Image createHueSaturationImage(final byte[] data, final int offset, final int length,
			final int hue, final int sat, final int light) {
		// sat is passed as saturation and light as brightness; contrast and balance of 0 leave the
		// channels unchanged.
		final byte[] png = transformPng(data, 0, length, false, hue, sat, light, 0, 0, 0, 0);
		return createImageFromBytes(png, 0, png.length);
	}

	public static Image createAdjustedImage(final byte[] data, final int offset, final int length, final int bright,
			final int red, final int green, final int blue) {
		// The percentages scale each channel by itself: red 20 turns a red of 100 into 120, and
		// the contrast of 0 adds nothing.
		final byte[] png = transformPng(data, 0, length, false, 0, 0, 0, 0, red, green, blue);
		return createImageFromBytes(png, 0, png.length);
	}

	/**
	 * Replaces the top byte of every ARGB pixel in the whole rows with alpha. Height is
	 * pixels.length/width, so pixels past the last whole row are untouched, and a width of 0
	 * throws ArithmeticException.
	 */
	public static void setAlpha(final int[] pixels, final int width, final int alpha) {
		int pos = 0;
		for (int height = pixels.length / width, y = 0; height - 1 >= y; ++y) {
			for (int x = 0; x < width; ++x) {
				pixels[pos] = ((pixels[pos] & 0xFFFFFF) | (alpha << 24));
				++pos;
			}
		}
	}

	public static byte[] readResourceBytes(final String name) {
		InputStream resourceAsStream = null;
		try {
			resourceAsStream = instance.getClass().getResourceAsStream(name);
			if (resourceAsStream == null) {
				throw new IOException("file \"" + name + "\" not found!");
			}
			// available() is only a hint; when it is 0 the buffer is 512 bytes, and the loop reads
			// until -1 whatever the buffer size.
			final byte[] buffer = new byte[(resourceAsStream.available() == 0) ? 512 : resourceAsStream.available()];
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int count = 0;
			while ((count = resourceAsStream.read(buffer, 0, buffer.length)) != -1) {
				baos.write(buffer, 0, count);
			}
			resourceAsStream.close();
			return baos.toByteArray();
		} catch (Throwable t) {
			try {
				if (resourceAsStream != null) {
					resourceAsStream.close();
				}
			} catch (IOException x) {
			}
			throw sneakyThrow(t);
		}
	}

	/**
	 * The 8-byte PNG signature and the ASCII chunk type PLTE, written as signed byte values.
	 */
	private static final byte[] PNG_MAGIC_BYTES = { -119, 80, 78, 71, 13, 10, 26, 10 };
	private static final byte[] PALETTE_ID      = { 80, 76, 84, 69 };
	/**
	 * Luminance average of the palette from the last call with nonzero contrast; the contrast step
	 * pushes channels away from it.
	 */
	private static int          paletteAverage;
	// rgb value stuff
	private static int          r;
	private static int          g;
	private static int          b;
	/**
	 * CRC-32 lookup table, built on the first palette rewrite and then reused.
	 */
	private static int[]        crcTable        = null;

	/**
	 * The caller must make sure offset plus pattern.length fits inside data, otherwise an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	private static boolean match(final byte[] data, final int offset, final byte[] pattern) {
		for (int j = 0, len = pattern.length; j < len; ++j) {
			if (data[offset + j] != pattern[j]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns a modified copy of a PNG slice, or null when the slice lacks the signature. Only the
	 * first PLTE chunk is changed.
	 */
	private static byte[] transformPng(final byte[] data, final int offset, final int size, final boolean invert,
			final int hue, final int saturation, final int brightness, final int contrast, final int redBalance,
			final int greenBalance, final int blueBalance) {
		if (match(data, offset, PNG_MAGIC_BYTES)) {
			final byte[] res = new byte[size];
			System.arraycopy(data, offset, res, 0, size);
			int paletteChunk = 0;
			int length = 0;
			int i = 8;
			while (i < size) {
				// The chunk length is big-endian; each chunk spans length+12 bytes (length field,
				// type, data, CRC), so a 768-byte palette chunk advances i by 780.
				length = (res[i] << 24) + ((res[i + 1] & 0xFF) << 16) + ((res[i + 2] & 0xFF) << 8) + (res[i + 3] & 0xFF);
				if (match(res, i + 4, PALETTE_ID)) {
					paletteChunk = i;
					break;
				}
				i += length + 12;
			}
			final boolean doHue = hue != 0;
			final boolean doSaturation = saturation != 0;
			final boolean doBrightness = brightness != 0;
			// A balance or contrast of 100 is treated as neutral here, while the steps below add
			// value*percent/100.
			final boolean doContrast = (contrast != 100) || (redBalance != 100) || (greenBalance != 100) || (blueBalance != 100);
			if (paletteChunk > 0) {
				final int entries = length / 3;
				// Skips the 4-byte length field and the 4-byte type to reach the first RGB triple.
				int j = paletteChunk + 8;
				if (contrast != 0) {
					int avr = 0;
					int avg = 0;
					int avb = 0;
					for (int k = 0; k < entries; ++k) {
						avr += res[j + k * 3] & 0xFF;
						avg += res[j + k * 3 + 1] & 0xFF;
						avb += res[j + k * 3 + 2] & 0xFF;
					}
					// Weighted luminance with 30/59/11 percent weights, applied to per-channel
					// integer averages.
					paletteAverage = (30 * (avr / entries) + 59 * (avg / entries) + 11 * (avb / entries)) / 100;
				}
				for (int m = 0; m < entries; ++m) {
					r = (res[j] & 0xFF);
					g = (res[j + 1] & 0xFF);
					b = (res[j + 2] & 0xFF);
					if (invert) {
						r = 255 - r;
						g = 255 - g;
						b = 255 - b;
					}
					if (doHue) {
						final int rr = r;
						final int gg = g;
						final int bb = b;
						final int max = Math.max(Math.max(rr, gg), bb);
						final int min = Math.min(Math.min(rr, gg), bb);
						float h = 0.0f;
						if (max == min) {
							h = 0.0f;
						} else if (rr == max) {
							// The division is done in int before the result goes to float. For
							// example, r=200, g=100, b=50 gives 60*50/150=20.
							h = 60 * (gg - bb) / (max - min);
						} else if (gg == max) {
							h = 120 + 60 * (bb - rr) / (max - min);
						} else if (bb == max) {
							h = 240 + 60 * (rr - gg) / (max - min);
						}
						if (h < 0.0f) {
							h += 360;
						}
						// Saturation is scaled to 0..255 rather than 0..1.
						final int s = (max == 0) ? 0 : (255 * (max - min) / max);
						final int v = max;
						// After the shift, the hue is wrapped by 360 once, which brings any shift
						// between -360 and 360 back into 0..359.
						int h2 = (int) h + hue;
						if (h2 < 0.0f) {
							h2 = h2 + 360;
						}
						if (h2 >= 360.0f) {
							h2 = h2 - 360;
						}
						if (s == 0) {
							r = v;
							g = v;
							b = v;
						} else {
							// sector is 0..5, and f is the position within that 60-degree sector.
							final int sector = h2 / 60;
							final int f = h2 % 60;
							final int p = v * (255 - s) / 255;
							final int q = v * (255 - s * f / 60) / 255;
							final int t = v * (255 - s * (60 - f) / 60) / 255;
							switch (sector) {
								case 0: {
									r = v;
									g = t;
									b = p;
									break;
								}
								case 1: {
									r = q;
									g = v;
									b = p;
									break;
								}
								case 2: {
									r = p;
									g = v;
									b = t;
									break;
								}
								case 3: {
									r = p;
									g = q;
									b = v;
									break;
								}
								case 4: {
									r = t;
									g = p;
									b = v;
									break;
								}
								case 5: {
									r = v;
									g = p;
									b = q;
									break;
								}
							}
						}
					}
					if (doSaturation) {
						final int gray = (30 * r + 59 * g + 11 * b) / 100;
						// A value of 100 doubles each channel's distance from gray, and -100
						// collapses the color to gray.
						r += (r - gray) * saturation / 100;
						g += (g - gray) * saturation / 100;
						b += (b - gray) * saturation / 100;
					}
					if (doBrightness) {
						if (brightness < 0) {
							// Negative values scale toward black and positive ones move toward
							// white; at 50, a channel of 100 becomes 100+155*50/100=177.
							r = r * (brightness + 100) / 100;
							g = g * (brightness + 100) / 100;
							b = b * (brightness + 100) / 100;
						} else {
							r += (255 - r) * brightness / 100;
							g += (255 - g) * brightness / 100;
							b += (255 - b) * brightness / 100;
						}
					}
					if (doContrast) {
						r += (r - paletteAverage) * contrast / 100;
						g += (g - paletteAverage) * contrast / 100;
						b += (b - paletteAverage) * contrast / 100;
						r += r * redBalance / 100;
						g += g * greenBalance / 100;
						b += b * blueBalance / 100;
					}
					// Channels can fall outside 0..255 after the steps, so they are clamped before
					// being stored back.
					res[j] = (byte) Math.min(Math.max(r, 0), 255);
					res[j + 1] = (byte) Math.min(Math.max(g, 0), 255);
					res[j + 2] = (byte) Math.min(Math.max(b, 0), 255);
					j += 3;
				}
				// build crc value
				final int bufLen = length + 4;
				int crc = -1;
				int pos = paletteChunk + 4;
				if (crcTable == null) {
					crcTable = new int[256];
					for (int m = 0; m < 256; ++m) {
						int c = m;
						int a = 8;
						while (--a >= 0) {
							if ((c & 0x1) != 0x0) {
								// 0xEDB88320 is the reflected CRC-32 polynomial used by PNG.
								c = 0xEDB88320 ^ c >>> 1;
							} else {
								c >>>= 1;
							}
						}
						crcTable[m] = c;
					}
				}
				for (int bufOfs = bufLen; --bufOfs >= 0;) {
					crc = crcTable[(crc ^ res[pos++]) & 0xFF] ^ crc >>> 8;
				}
				// Final inversion of the CRC. After the loop, j points just past the palette data,
				// which is where the CRC sits when the PLTE length is a multiple of 3, as PNG
				// requires.
				crc = ~crc;
				final long unsignedCrc = crc & 0xFFFFFFFFL;

				// put crc value into image
				res[j] = (byte) (unsignedCrc >>> 24 & 0xFFL);
				res[j + 1] = (byte) (unsignedCrc >>> 16 & 0xFFL);
				res[j + 2] = (byte) (unsignedCrc >>> 8 & 0xFFL);
				res[j + 3] = (byte) (unsignedCrc & 0xFFL);
			}
			return res;
		}
		return null;
	}

	public static Image loadImage(final String path) throws IOException {
		// Images loaded by path are counted in memoryUsage just like decoded ones.
		final Image image = Image.createImage(path);
		trackImage(image);
		return image;
	}

	private static Image createImageFromBytes(final byte[] data, final int offset, final int length) {
		final Image image = Image.createImage(data, offset, length);
		trackImage(image);
		return image;
	}

	/**
	 * Null array entries are passed on and skipped by releaseImage.
	 */
	public static void releaseImages(final Image[] images) {
		if (images != null) {
			for (int i = 0; i < images.length; ++i) {
				releaseImage(images[i]);
			}
		}
	}

	public static void releaseImage(final Image image) {
		if (image != null) {
			final int h = image.getHeight();
			final int w = image.getWidth();
			// Shifting binds more loosely than multiplying, so this is (w*h)*2; a 16x16 image
			// counts 512 bytes.
			final int size = w * h << 1;
			memoryUsage -= size;
		}
	}

	private static void trackImage(final Image image) {
		final int h = image.getHeight();
		final int w = image.getWidth();
		final int size = w * h << 1;
		memoryUsage += size;
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The unchecked cast to the type variable is erased, so a checked exception passes through
		// undeclared. The RuntimeException return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
