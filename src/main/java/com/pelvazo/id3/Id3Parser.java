package com.pelvazo.id3;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Image;

import com.pelvazo.cache.Track;

import app.framework.core.error.TaskException;

/**
 * Reads ID3v2 tags, falling back to an ID3v1 tag at the end of the audio.
 */
public class Id3Parser implements TagParser {
	private static final String TAG_AUDIO_SCRAMBLER = "ime_c";
	
	/** Number of bytes consumed from the stream so far */
	private long bytesRead = 0;
	private short version;
 
	/** Whether to attempt reading an ID3v2 tag */
	private boolean enabled = true;
	
	private Track info;

	public Track parse(InputStream in, long totalBytes, Track info) throws TaskException { 
		this.info = info;
		if(enabled || totalBytes != -1) {
			try {
				if(enabled) {
					byte[] tagBuf = new byte[3];
					in.read(tagBuf);
					bytesRead += 3;
					if(!(tagBuf[0] == 'I' && tagBuf[1] == 'D' && tagBuf[2] == '3')) {
						byte[] scrambleCheck = new byte[TAG_AUDIO_SCRAMBLER.length()];
						in.read(scrambleCheck);
						bytesRead += scrambleCheck.length;
						boolean isScrambled = true;
						for(int i=0; i<scrambleCheck.length; i++) {
							if((char)scrambleCheck[i] != TAG_AUDIO_SCRAMBLER.charAt(i)) {
								isScrambled = false;
								break;
							}
						}
						if(isScrambled) {
							tagBuf = new byte[3];
							boolean canRead = false;
							// read up to 200 bytes from the stream looking for
							// the ID3 tag (located after the ime_c chunk)
							for(int i=0; i<200; i++) {
								tagBuf[0] = tagBuf[1];
								tagBuf[1] = tagBuf[2];
								tagBuf[2] = (byte) in.read(); bytesRead++;
								if(tagBuf[0] == 'I' && tagBuf[1] == 'D' && tagBuf[2] == '3') {
									canRead = true;
									break; // the tag was found
								}
							}
							if(!canRead) {
								readId3v1(in, totalBytes);
								return info;
							}
						} else {
							readId3v1(in, totalBytes);
							return info;
						}
					}					
					byte version = (byte) in.read();		bytesRead += 1; this.version = version;
					byte minorVersion = (byte) in.read();	bytesRead += 1;
					byte flags = (byte) in.read();			bytesRead += 1;
					boolean hasExtendedHeader = (flags & 0x40) != 0;
					int totalTagSize = readSynchsafeInt(in);	bytesRead += 4;
					if(hasExtendedHeader) {
						int sizeOfExHeader = version > 3 ? readSynchsafeInt(in) : readInt32(in) + 4;	bytesRead += 4;
						in.skip(sizeOfExHeader-4);			// skip possible ecc data
						bytesRead += (sizeOfExHeader-4);
					}

					boolean gotPicture = false;
					boolean done = false;
					while(info.title == null || info.artist == null || info.album == null ||
							info.trackNo == -1 || info.genre == null ||
							(gotPicture && info.albumArt == null)) {
						byte[] frameId;
						if(this.version > 2) {
							frameId = new byte[4];
						} else {
							frameId = new byte[3];
						}

						frameId[0] = (byte) in.read();	bytesRead += 1;
						// if our first frame id byte is 0, ignore this frame
						while(frameId[0] == (byte)0) { 
							if(bytesRead++ >= totalTagSize) {
								done = true;
								break;
							}
							frameId[0] = (byte) in.read(); bytesRead += 1;
						}
						if(done) {
							break;
						}

						frameId[1] = (byte) in.read();
						frameId[2] = (byte) in.read();
						bytesRead += 2;
						if(this.version > 2) {
							frameId[3] = (byte) in.read();
							bytesRead += 1;
						}

						int frameSize = 0;
						boolean isPicFrame = false;
						if(this.version > 2) {
							isPicFrame = "APIC".equals(new String(frameId));
							frameSize = this.version > 3 ? readSynchsafeInt(in) : readInt32(in);
							bytesRead += 4;
						} else {
							isPicFrame = "PIC".equals(new String(frameId));
							frameSize = readInt24(in);
							bytesRead += 3;
						}

						byte[] frameFlags = new byte[2];
						if(this.version > 2) {
							bytesRead += in.read(frameFlags);
						}

						// if this frame is the picture frame, see if we 
						// want to read either the image or the mime type/description
						if("APIC".equals(new String(frameId)) ||
								"PIC".equals(new String(frameId))) {
							readPicture(frameSize, in, gotPicture);
						} else {
							readTextFrame(frameId, frameFlags, frameSize, in);
						}

						if(bytesRead >= totalTagSize + 10) {
							// we reached the end
							break;
						}
					}
				} else {
					if(totalBytes == -1) { throw new TaskException("ID3v2 failed and length is -1, cannot attempt ID3v1"); }
					readId3v1(in, totalBytes);
				}
			} catch(Exception e) {
			} finally {
				try { in.close(); } catch(IOException e2) {}
			}
		} else {
			throw new TaskException("ID3v2 is disabled and length is -1, cannot attempt ID3v1");
		}
		return info;
	}
	
	private void readId3v1(InputStream in, long totalBytes) throws IOException {
		String gotKey = "";
		long bytesToSkip = totalBytes - bytesRead - 128;
		in.skip(bytesToSkip);

		// now read as many bytes as we can until we get to bytes 'TAG'
		int readByte = in.read();
		while(!gotKey.equals("TAG") && readByte != -1) { 
			if(gotKey.length() == 3) {
				gotKey = gotKey.substring(1) + ((char)readByte);
			} else {
				gotKey = gotKey + ((char)readByte);
			}
			readByte = in.read();
		}
		if(!gotKey.equals("TAG")) {
			return;
		}
		byte[] readData = new byte[30];
		in.read(readData, 0, 29);
		info.title = ((char)readByte) + new String(readData).trim();
		in.read(readData, 0, 30);
		info.artist = new String(readData).trim();
		in.read(readData, 0, 30);
		info.album = new String(readData).trim();
		in.read(readData, 0, 4);
		in.read(readData, 0, 30);
		if(readData[28] == 0 && readData[29] > 0 && readData[29] < 100) {
			info.trackNo = readData[29];
		}
	}
	
	private void readTextFrame(byte[] id, byte[] flags, int size, InputStream in) throws IOException {
		// only read text frames
		if(id[0] != 0x54) {
			in.skip(size);
			bytesRead += size;
			return;
		}

		// for v2.3 and later, check whether the frame has the data length
		// indicator flag set
		if(version > 2 && (((flags[0] << 8) & 0x00FF00 | flags[1]) & 1) != 0) {
			// has data length indicator on, use it as the size
			size = readSynchsafeInt(in);
			bytesRead += 4;
		}

		// decode the buffer so it can be put 
		// into a string buffer
		StringBuffer content = new StringBuffer();
		readString(content, in, size);		
		String frameId = new String(id);
		if("TIT2".equals(frameId) || "TT2".equals(frameId)) {
			// title
			info.title = content.toString();
		} else if("TPE1".equals(frameId) || "TP1".equals(frameId)) {
			// artist 
			info.artist = content.toString();
		} else if("TALB".equals(frameId) || "TAL".equals(frameId)) {
			// album
			info.album = content.toString();
		} else if("TCON".equals(frameId)) {
			// genre
			info.genre = content.toString();
		} else if("TRCK".equals(frameId) || "TRK".equals(frameId)) {
			// track number/position in set
			/* The 'Track number/Position in set' frame is a numeric string containing 
			 * the order number of the audio-file on its original recording. This may
			 *  be extended with a '/' character and a numeric string containing the 
			 *  total numer of tracks/elements on the original recording. E.g. '4/9'. 
			 */
			String trackInfo = content.toString();
			try {
				if(trackInfo.indexOf("/") != -1) {
					trackInfo = trackInfo.substring(0, trackInfo.indexOf("/"));
				}
				info.trackNo = Integer.parseInt(trackInfo.trim());
			} catch(NumberFormatException e) {
			}
		}
	}	

	/**
	 * Reads an attached picture frame: the text encoding, a zero terminated
	 * string, one more byte, a zero terminated description and the picture
	 * data. When the picture should not be read, the frame is skipped.
	 */
	private void readPicture(int size, InputStream in, boolean shouldReadPicture) throws IOException {
		// if we shouldnt read the picture, just skip
		if(!shouldReadPicture) {
			in.skip(size);
			bytesRead += size;
			return;
		}
		
		int encoding = in.read();	bytesRead += 1;
		boolean uses16bitEncoding = isWideEncoding(encoding);
		size -= 1;
		StringBuffer sb = new StringBuffer();
		InputStreamReader reader = new InputStreamReader(in);
		char nextChar = ' ';
		if(uses16bitEncoding) { bytesRead += 2; size -= 2; } // get rid of endian indicator
		while(size > 0) { 
			nextChar = (char) reader.read();
			bytesRead += 1; size--;
			if(uses16bitEncoding) { bytesRead += 1; size--; }
			if(nextChar == '\0') {
				break;
			}
			sb.append(nextChar); 
		}
		// skip the single byte between the two strings
		int imageByte1 = in.read();	bytesRead += 1; size -= 1;
		reader = new InputStreamReader(in);
		nextChar = ' ';
		if(uses16bitEncoding) { bytesRead += 2; size -= 2; } // get rid of endian indicator
		while(size > 0) { 
			nextChar = (char) reader.read();
			bytesRead += 1; size--;
			if(uses16bitEncoding) { bytesRead += 1; size--; }
			if(nextChar == '\0') {
				break;
			}
		}
		// read the actual image
		byte[] buffer = new byte[size];
		in.read(buffer);
		bytesRead += size;
		try {
			Image gotImage = Image.createImage(buffer, 0, buffer.length);
			info.albumArt = gotImage;
		} catch(IllegalArgumentException iae) {
			iae.printStackTrace();
		}
	}
	
	/**
	 * see if this encoding header will be using 16 bit (2 byte) encodings
	 */
	private boolean isWideEncoding(int encoding) {
		return encoding == 0x01 || encoding == 0x02;
	}

	/**
	 * read a string, we can read strings that are 8-bit encoded
	 * or 16 bit encoded.  In 16-bit encoded strings there is a leading
	 * encoding number of 1, followed by a byte order mark that
	 * determines the endianness, or of 2, big endian without one.
	 * @return the number of bytes consumed, or the encoding byte when
	 * the size is too small for the byte order mark
	 */
	private int readString(StringBuffer buffer, InputStream in, int size) throws IOException {
		int totalSize = size;
		int encoding = in.read();		bytesRead += 1;
		boolean uses16bitEncoding = isWideEncoding(encoding);
		size -= 1;
		boolean isLittleEndian = encoding != 0x02;
		StringBuffer sb = new StringBuffer();
		if(encoding == 0x01) {
			if(totalSize < 2) {
				// not enough room for two byte anything
				return encoding;
			}
			// leading number is 0x01, a byte order mark follows
			int[] twoByte = new int[2];
			twoByte[0] = in.read();		bytesRead += 1;
			twoByte[1] = in.read();		bytesRead += 1;
			size -= 2;
			// determine endianness from the byte order mark
			isLittleEndian = twoByte[0] == 0xFF && twoByte[1] == 0xFE;
		}

		// read as many bytes as we can out of the stream
		while(size > 0) {
			int rawRead = 0;
			if(uses16bitEncoding) {
				int[] twoByte = new int[2];
				twoByte[0] = in.read();			bytesRead += 1;
				twoByte[1] = in.read();			bytesRead += 1;
				if(isLittleEndian) {
					// for little endian we have to flip the order
					rawRead = ((twoByte[1] << 8) & 0x00FF00 | twoByte[0] & 0xFF);
				} else {
					rawRead = ((twoByte[0] << 8) & 0x00FF00 | twoByte[1] & 0xFF);
				}
				size -= 2;
			} else {
				rawRead = in.read();		bytesRead += 1;
				size -= 1;
			}

			if(rawRead != 0) {
				sb.append((char)rawRead);
			} else {
				// the current char is the separator [00];
				// skip the rest of the frame
				if(size > 0) {
					in.skip(size); bytesRead += size;
					size = 0;
				}
			}
		}								

		// read in all the characters we can...
		buffer.append(sb.toString());								
		return totalSize-size;
	}

	/**
	 * Synchsafe means every byte has a 0 in its msb, so it's safe to 
	 * try and look/interpret as valid header information
	 * @return a synchsafe 4-byte int
	 * @throws IOException
	 */
	private int readSynchsafeInt(InputStream in) throws IOException  {
		byte[] rawInt = new byte[4];
		in.read(rawInt);
		int gotInt = ((rawInt[0] & 0x7F) << 21) |
		((rawInt[1] & 0x7F) << 14) |
		((rawInt[2] & 0x7F) << 7) |
		(rawInt[3] & 0x0000007F);
		return gotInt;
	}

	private int readInt32(InputStream in) throws IOException {
		byte[] rawInt = new byte[4];
		in.read(rawInt);
		int gotInt = ((rawInt[0] << 24) & 0xFF000000) |
		((rawInt[1] << 16) & 0x00FF0000) |
		((rawInt[2] << 8)  & 0x0000FF00) |
		(rawInt[3] & 0x000000FF);
		return gotInt;
	}
	
	private int readInt24(InputStream in) throws IOException {
		byte[] rawInt = new byte[3];
		in.read(rawInt);
		int gotInt = ((rawInt[0] << 16) & 0x00FF0000) |
		((rawInt[1] << 8) & 0x0000FF00) |
		(rawInt[2] & 0x000000FF);
		return gotInt;
	}

}
