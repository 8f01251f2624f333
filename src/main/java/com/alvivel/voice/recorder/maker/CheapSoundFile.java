package com.alvivel.voice.recorder.maker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import com.alvivel.voice.recorder.wav.WavAudioRecorder;

/**
 * An MP3 (MPEG-1/2/2.5 Layer III) or 16-bit PCM WAV file read into frames: each frame's byte
 * offset, length and gain. The gain grows by 4 for each doubling of loudness (an MP3 frame's
 * global_gain, 4 * log2 of a WAV frame's peak) and is 0 for silence. A range of frames is written
 * back in the input's format: MP3 frames are copied whole, WAV samples under a new header.
 */
public class CheapSoundFile {
	public interface ProgressListener {
		/** Returns false to stop reading. */
		boolean reportProgress(double fractionComplete);
	}

	private static final int WAV_SAMPLES_PER_FRAME = 1024;
	private static final int[] BITRATES_MPEG1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	private static final int[] BITRATES_MPEG2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
	private static final int[] RATES_MPEG1 = { 44100, 48000, 32000 };

	private final File mInputFile;
	private final boolean mWav;
	private int mSampleRate;
	private int mChannels;
	private int mSamplesPerFrame;
	private int mAvgBitrateKbps;
	private int mNumFrames;
	private int[] mFrameOffsets = new int[256];
	private int[] mFrameLens = new int[256];
	private int[] mFrameGains = new int[256];

	/**
	 * Chooses the reader by the extension (.mp3 or .wav); returns null for any other file. A
	 * file that cannot be read as that format throws.
	 */
	public static CheapSoundFile create(String path, ProgressListener progressListener) throws IOException {
		String name = path.toLowerCase();
		if (!name.endsWith(".mp3") && !name.endsWith(".wav")) {
			return null;
		}
		CheapSoundFile soundFile = new CheapSoundFile(new File(path), name.endsWith(".wav"));
		if (soundFile.mWav) {
			soundFile.readWav(progressListener);
		} else {
			soundFile.readMp3(progressListener);
		}
		return soundFile;
	}

	private CheapSoundFile(File inputFile, boolean wav) {
		mInputFile = inputFile;
		mWav = wav;
	}

	public String getFiletype() {
		return mWav ? "WAV" : "MP3";
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public int getAvgBitrateKbps() {
		return mAvgBitrateKbps;
	}

	public int getNumFrames() {
		return mNumFrames;
	}

	public int getSamplesPerFrame() {
		return mSamplesPerFrame;
	}

	public int[] getFrameGains() {
		return mFrameGains;
	}

	/**
	 * The byte where an MP3 frame starts (the end of the last frame for frame == the frame count),
	 * for playing a byte range of the file. -1 for WAV, whose samples cannot be played without
	 * their header, and for frames outside the file.
	 */
	public int getSeekableFrameOffset(int frame) {
		if (mWav || frame < 0 || frame > mNumFrames || mNumFrames == 0) {
			return -1;
		}
		if (frame == mNumFrames) {
			return mFrameOffsets[frame - 1] + mFrameLens[frame - 1];
		}
		return mFrameOffsets[frame];
	}

	public void WriteFile(File outputFile, int startFrame, int numFrames, int duration, String extension) throws IOException {
		WriteFileDouble(outputFile, startFrame, numFrames, 0, 0, duration, extension);
	}

	/**
	 * Writes frames [startFrame, startFrame + numFrames) and then [startFrame2, startFrame2 +
	 * numFrames2) into one file; ranges are cut to the frames the file has.
	 */
	public void WriteFileDouble(File outputFile, int startFrame, int numFrames, int startFrame2, int numFrames2, int duration, String extension) throws IOException {
		int[][] ranges = { clampRange(startFrame, numFrames), clampRange(startFrame2, numFrames2) };
		RandomAccessFile in = new RandomAccessFile(mInputFile, "r");
		OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
		try {
			if (mWav) {
				long dataBytes = 0;
				for (int[] range : ranges) {
					dataBytes += wavRangeBytes(range[0], range[1]);
				}
				out.write(WavAudioRecorder.header(mSampleRate, mChannels, dataBytes));
			}
			byte[] buffer = new byte[16384];
			for (int[] range : ranges) {
				if (range[1] <= range[0]) {
					continue;
				}
				long pos = mFrameOffsets[range[0]];
				long left = mWav ? wavRangeBytes(range[0], range[1])
						: mFrameOffsets[range[1] - 1] + mFrameLens[range[1] - 1] - pos;
				in.seek(pos);
				while (left > 0) {
					int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
					if (n < 0) {
						throw new EOFException();
					}
					out.write(buffer, 0, n);
					left -= n;
				}
			}
		} finally {
			out.close();
			in.close();
		}
	}

	private int[] clampRange(int start, int num) {
		int from = Math.max(0, Math.min(start, mNumFrames));
		int to = Math.max(from, Math.min(start + Math.max(num, 0), mNumFrames));
		return new int[] { from, to };
	}

	private long wavRangeBytes(int from, int to) {
		if (to <= from) {
			return 0;
		}
		return (long) mFrameOffsets[to - 1] + mFrameLens[to - 1] - mFrameOffsets[from];
	}

	private void addFrame(int offset, int len, int gain) {
		if (mNumFrames == mFrameOffsets.length) {
			int size = mNumFrames * 2;
			mFrameOffsets = java.util.Arrays.copyOf(mFrameOffsets, size);
			mFrameLens = java.util.Arrays.copyOf(mFrameLens, size);
			mFrameGains = java.util.Arrays.copyOf(mFrameGains, size);
		}
		mFrameOffsets[mNumFrames] = offset;
		mFrameLens[mNumFrames] = len;
		mFrameGains[mNumFrames] = gain;
		mNumFrames++;
	}

	/**
	 * Walks the RIFF chunks to "fmt " (16-bit PCM) and "data". A data size of 0 or past the end
	 * of the file (a recording whose header was never finished) is read up to the end of the file.
	 */
	private void readWav(ProgressListener progressListener) throws IOException {
		long fileSize = mInputFile.length();
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(mInputFile)));
		try {
			byte[] id = new byte[4];
			in.readFully(id);
			readLE(in, 4);
			byte[] wave = new byte[4];
			in.readFully(wave);
			if (!"RIFF".equals(new String(id, "US-ASCII")) || !"WAVE".equals(new String(wave, "US-ASCII"))) {
				throw new IOException("Not a WAV file");
			}
			long pos = 12;
			int bits = 0;
			while (true) {
				in.readFully(id);
				long size = readLE(in, 4) & 0xffffffffL;
				pos += 8;
				String chunk = new String(id, "US-ASCII");
				if (chunk.equals("fmt ")) {
					int format = (int) readLE(in, 2);
					mChannels = (int) readLE(in, 2);
					mSampleRate = (int) readLE(in, 4);
					readLE(in, 4);
					readLE(in, 2);
					bits = (int) readLE(in, 2);
					if ((format != 1 && format != 0xfffe) || bits != 16 || mChannels < 1 || mSampleRate < 1) {
						throw new IOException("Not a 16-bit PCM WAV file");
					}
					skipFully(in, size - 16 + (size & 1));
					pos += size + (size & 1);
				} else if (chunk.equals("data")) {
					if (bits == 0) {
						throw new IOException("WAV data before its format");
					}
					if (size == 0 || pos + size > fileSize) {
						size = fileSize - pos;
					}
					readWavSamples(in, (int) pos, size, progressListener);
					return;
				} else {
					skipFully(in, size + (size & 1));
					pos += size + (size & 1);
				}
			}
		} catch (EOFException e) {
			throw new IOException("WAV file without data");
		} finally {
			in.close();
		}
	}

	private void readWavSamples(DataInputStream in, int dataOffset, long dataSize, ProgressListener progressListener) throws IOException {
		mSamplesPerFrame = WAV_SAMPLES_PER_FRAME;
		mAvgBitrateKbps = mSampleRate * mChannels * 16 / 1000;
		int frameBytes = WAV_SAMPLES_PER_FRAME * 2 * mChannels;
		long usable = dataSize - dataSize % (2 * mChannels);
		byte[] buffer = new byte[frameBytes];
		for (long done = 0; done < usable; done += frameBytes) {
			int len = (int) Math.min(frameBytes, usable - done);
			in.readFully(buffer, 0, len);
			int peak = 0;
			for (int i = 0; i + 1 < len; i += 2) {
				int sample = Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
				if (sample > peak) {
					peak = sample;
				}
			}
			addFrame((int) (dataOffset + done), len, peak == 0 ? 0 : (int) (4 * Math.log(peak) / Math.log(2)) + 1);
			if (progressListener != null && mNumFrames % 64 == 0
					&& !progressListener.reportProgress((double) done / usable)) {
				return;
			}
		}
	}

	/**
	 * Skips an ID3v2 tag, then reads Layer III frame headers one after another, searching byte by
	 * byte where no header follows. A LAME "Xing"/"Info" frame is not audio and is left out.
	 */
	private void readMp3(ProgressListener progressListener) throws IOException {
		long fileSize = mInputFile.length();
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(mInputFile)));
		long bitrateSum = 0;
		try {
			long pos = 0;
			byte[] frame = new byte[2048];
			in.readFully(frame, 0, 4);
			if (frame[0] == 'I' && frame[1] == 'D' && frame[2] == '3') {
				byte[] rest = new byte[6];
				in.readFully(rest);
				long tagSize = ((rest[2] & 0x7f) << 21) | ((rest[3] & 0x7f) << 14) | ((rest[4] & 0x7f) << 7) | (rest[5] & 0x7f);
				if ((rest[1] & 0x10) != 0) {
					tagSize += 10;
				}
				skipFully(in, tagSize);
				pos = 10 + tagSize;
				in.readFully(frame, 0, 4);
			}
			while (true) {
				int header = ((frame[0] & 0xff) << 24) | ((frame[1] & 0xff) << 16) | ((frame[2] & 0xff) << 8) | (frame[3] & 0xff);
				int len = mp3FrameLength(header);
				if (len < 0) {
					System.arraycopy(frame, 1, frame, 0, 3);
					frame[3] = in.readByte();
					pos++;
					continue;
				}
				if (pos + len > fileSize) {
					break;
				}
				in.readFully(frame, 4, len - 4);
				int version = (header >> 19) & 3;
				int rate = mp3SampleRate(header);
				int channels = ((header >> 6) & 3) == 3 ? 1 : 2;
				int samples = version == 3 ? 1152 : 576;
				if (!isInfoFrame(frame, version, channels, (header & 0x10000) == 0)) {
					if (mNumFrames == 0) {
						mSampleRate = rate;
						mChannels = channels;
						mSamplesPerFrame = samples;
					}
					bitrateSum += (version == 3 ? BITRATES_MPEG1 : BITRATES_MPEG2)[(header >> 12) & 15];
					addFrame((int) pos, len, mp3Gain(frame, version, channels, (header & 0x10000) == 0));
					if (progressListener != null && mNumFrames % 64 == 0
							&& !progressListener.reportProgress((double) pos / fileSize)) {
						break;
					}
				}
				pos += len;
				in.readFully(frame, 0, 4);
			}
		} catch (EOFException e) {
			// the last frame has been read
		} finally {
			in.close();
		}
		if (mNumFrames == 0) {
			throw new IOException("No MP3 frames in " + mInputFile.getName());
		}
		mAvgBitrateKbps = (int) (bitrateSum / mNumFrames);
	}

	/**
	 * Length in bytes of the Layer III frame this header starts, or -1 if it is no such header.
	 */
	private static int mp3FrameLength(int header) {
		int version = (header >> 19) & 3;
		int bitrateIndex = (header >> 12) & 15;
		int rateIndex = (header >> 10) & 3;
		if ((header & 0xffe00000) != 0xffe00000 || version == 1 || ((header >> 17) & 3) != 1
				|| bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
			return -1;
		}
		int rate = mp3SampleRate(header);
		int padding = (header >> 9) & 1;
		if (version == 3) {
			return 144000 * BITRATES_MPEG1[bitrateIndex] / rate + padding;
		}
		return 72000 * BITRATES_MPEG2[bitrateIndex] / rate + padding;
	}

	/** MPEG-1 rates as they are, MPEG-2 halves them and MPEG-2.5 quarters them. */
	private static int mp3SampleRate(int header) {
		int version = (header >> 19) & 3;
		return RATES_MPEG1[(header >> 10) & 3] / (version == 3 ? 1 : version == 2 ? 2 : 4);
	}

	private static int sideInfoStart(boolean crc) {
		return crc ? 6 : 4;
	}

	private static boolean isInfoFrame(byte[] frame, int version, int channels, boolean crc) {
		int at = sideInfoStart(crc) + (version == 3 ? (channels == 1 ? 17 : 32) : (channels == 1 ? 9 : 17));
		String tag = new String(frame, at, 4, java.nio.charset.Charset.forName("US-ASCII"));
		return tag.equals("Xing") || tag.equals("Info");
	}

	/**
	 * The largest global_gain of the frame's granules and channels from its side information; a
	 * granule that codes no bits (part2_3_length 0) is silent and counts 0.
	 */
	private static int mp3Gain(byte[] frame, int version, int channels, boolean crc) {
		int bit = sideInfoStart(crc) * 8;
		int granules;
		int granuleBits;
		if (version == 3) {
			bit += 9 + (channels == 1 ? 5 : 3) + 4 * channels;
			granules = 2;
			granuleBits = 59;
		} else {
			bit += 8 + (channels == 1 ? 1 : 2);
			granules = 1;
			granuleBits = 63;
		}
		int gain = 0;
		for (int i = 0; i < granules * channels; i++) {
			int part23 = readBits(frame, bit, 12);
			int globalGain = readBits(frame, bit + 21, 8);
			if (part23 > 0 && globalGain > gain) {
				gain = globalGain;
			}
			bit += granuleBits;
		}
		return gain;
	}

	private static int readBits(byte[] data, int bit, int count) {
		int value = 0;
		for (int i = 0; i < count; i++, bit++) {
			value = (value << 1) | ((data[bit >> 3] >> (7 - (bit & 7))) & 1);
		}
		return value;
	}

	private static long readLE(DataInputStream in, int bytes) throws IOException {
		long value = 0;
		for (int i = 0; i < bytes; i++) {
			value |= (long) in.readUnsignedByte() << (8 * i);
		}
		return value;
	}

	private static void skipFully(DataInputStream in, long bytes) throws IOException {
		while (bytes > 0) {
			long n = in.skip(bytes);
			if (n <= 0) {
				in.readByte();
				n = 1;
			}
			bytes -= n;
		}
	}
}
