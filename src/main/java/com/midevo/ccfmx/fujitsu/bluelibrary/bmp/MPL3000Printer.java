/*
 * Turns drawing requests into printer command bytes and hands every block to the inherited
 * writeData. Page methods build text commands such as page size, text, lines, barcodes, QR codes
 * and bitmaps, encoded as GB18030; a page begins with NFCP_createPage and ends with
 * NFCP_printPage, which also resets the CountBTData budget that the send_* helpers share. The
 * methods with 130 in their name send short binary commands with 16-bit little-endian fields.
 * image stages hex text in listData through add and getPageData, and print_ESC_Bitmap turns a
 * 24-bit or 1-bit BMP stream into 24-dot ESC/POS image bands that are sent in 1024-byte packages.
 */
package com.midevo.ccfmx.fujitsu.bluelibrary.bmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.midevo.ccfmx.fujitsu.bluelibrary.BLEPrinter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.IntBuffer;
import java.util.Arrays;

public class MPL3000Printer  extends BLEPrinter{
	private static final String TAG = MPL3000Printer.class.getSimpleName();

	/**
	 * Staging buffer that add fills and getPageData drains; a page's staged bytes must fit in 128
	 * KiB, or System.arraycopy throws.
	 */
	private byte[] listData = new byte[128 * 1024];
	private  int listDataLen = 0;
	private int totalDataLen = 0;
	/**
	 * getPageData assembles begin, the staged bytes and end here, so their combined length must
	 * also fit in 128 KiB.
	 */
	private byte[] totalData = new byte[128 * 1024];
	private String begin = "";
	private String end = "";
	/**
	 * Running byte total for the send_* methods since the last NFCP_printPage. It is increased even
	 * when data is dropped, and while it exceeds 35*1024 = 35840 those methods write nothing.
	 */
	private int CountBTData = 0;
	/**
	 * Read only while SinglePrinter is initialised, so only the context passed to the first
	 * getInstance call reaches the constructor.
	 */
	private static Context mContext;

	private MPL3000Printer(Context context) {
		super(context);
	}
	/**
	 * Holder class: the JVM runs its initialiser on first access to INSTANCE, which happens after
	 * getInstance has stored mContext.
	 */
	private static class SinglePrinter{
		private static final MPL3000Printer INSTANCE = new MPL3000Printer(mContext);
	}

	/**
	 * Each call replaces mContext with the application context, but the single instance keeps the
	 * context it was built with.
	 */
	public static MPL3000Printer getInstance(Context context){
		mContext = context.getApplicationContext();
		return SinglePrinter.INSTANCE;
	}
	
	//130createPage
	public void NFCP_130createPage(int LabelWidth, int LabelHeight){
		// Layout: three command bytes, then width and height as low byte and high byte; 576
		// becomes 0x40, 0x02. The eighth byte stays zero.
		byte cmd[] = new byte[8];
		
		cmd[0] = 0x1c;
		cmd[1] = 0x4c;
		cmd[2] = 0x70;	
		cmd[3]=(byte)(LabelWidth % 256);
		cmd[4]=(byte)(LabelWidth / 256);
		cmd[5]=(byte)(LabelHeight%256);
		cmd[6]=(byte)(LabelHeight/256);
		writeData(cmd);
	}
	public void NFCP_130printPage(int nQuantity,
							int nCopy){
		// Quantity and copy count are cut to one byte each, so 256 sends 0; the last two bytes
		// stay zero.
		byte[] cmd = new byte[7];
		
		cmd[0] = 0x1c;
		cmd[1] = 0x4c;
		cmd[2] = 0x6f;
		cmd[3] = (byte)nQuantity;
		cmd[4] = (byte)nCopy;
		writeData(cmd);
	}
	
	//createPage 
	public void NFCP_createPage(int LabelWidth, int LabelHeight)
	{
		StringBuffer strBuf = new StringBuffer();
		// Height appears both in the header line and in the PH line; widths and heights are in
		// dots, as IN-DOTS selects.
		strBuf.append(String.format("! 0 200 200 %d 1\r\n", LabelHeight));
		strBuf.append(String.format("IN-DOTS\r\nPW %d\r\n", LabelWidth));
		strBuf.append(String.format("PH %d\r\n", LabelHeight));        
		String s = strBuf.toString();
		try{
			
        	byte[] temp = s.getBytes("GB18030");
			writeData(temp);
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	//page bitmap
	public void NFCP_Page_printBitmap(int dest_x, int dest_y, Bitmap bitmap)
	{
		int i,j;
		int nWidth = bitmap.getWidth();
		int nBytesWidth = nWidth/8;
	    int nHeight = bitmap.getHeight ();
	    int temp;
	    int temp2;
	
	    // Rounds the row up to whole bytes: a width of 10 needs 2 bytes, and the second byte uses
	    // only its top two bits.
	    if(nWidth % 8 != 0)
	    	nBytesWidth = nWidth/8 + 0x01;
		else
			nBytesWidth = nWidth/8;
		// Eleven header bytes: the command, then x, y, bytes per row and rows, each as low byte
		// and high byte; the twelfth byte stays zero.
		byte[] cmd = new byte[12];
		cmd[0] = 0x1c;
		cmd[1] = 0x4c;
		cmd[2] = 0x6D;
		cmd[3]=(byte)(dest_x%256);
	    cmd[4]=(byte)(dest_x/256);
		cmd[5]=(byte)(dest_y%256);
	    cmd[6]=(byte)(dest_y/256);
	    cmd[7]=(byte)(nBytesWidth%256);
	    cmd[8]=(byte)(nBytesWidth/256);
	    cmd[9]=(byte)(nHeight%256);
	    cmd[10]=(byte)(nHeight/256);
	    writeData(cmd);
	    byte[] pixel = new byte[nBytesWidth*nHeight];
		int  comlen=0;
	
		
	  for(i = 0; i < nHeight; i++)
	  {
	  	for(j = 0; j < nBytesWidth; j++)
		{
		   temp = 0;
		   for(int x = 0; x < 8; x++)
		   {
		    if( (j * 8 + x) < nWidth)
		    {
		     temp2 = bitmap.getPixel(j * 8 + x, i);
		     // Only opaque white and fully transparent black count as blank; any other colour,
		     // including semi-transparent white, sets a dot.
		     if(temp2 != Color.WHITE && temp2 != Color.TRANSPARENT)
		     {
		      // The leftmost pixel of each group of 8 goes into bit 7.
		      temp |= 1 << (7-x);
		     }
		    }
		   }
		   pixel[comlen]=(byte)temp;
		  
		   comlen++;
		  }
	  }
	   
	   // The bitmap bytes follow the header in a separate write, rows top to bottom with no
	   // padding between rows.
	   writeData(pixel);
	}
	public void NFCP_printPage(int nQuantity, int nCopy){		
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("FORM\r\n");
		strBuf.append("PRINT\r\n");
		String s = strBuf.toString();
        try{
        	byte[] temp = s.getBytes("GB18030");
			writeData(temp);
        }catch(IOException e){
			e.printStackTrace();
        }
		// The page is printed, so its bytes no longer count against the budget.
		CountBTData = 0;
	}
	//打印图片
	public void image(int x, int y, Bitmap bmp) {
		int rotate = 0;

		int w = bmp.getWidth();
		int h = bmp.getHeight();

		int byteCountW = (w + 7) / 8;

		// copyPixelsToBuffer copies the bitmap's raw pixel memory, so each int is read as a packed
		// value with red in bits 16 to 23 and blue in bits 0 to 7.
		int bmpData[] = new int[w * h];
		byte outData[] = new byte[byteCountW * h];

		bmp.copyPixelsToBuffer(IntBuffer.wrap(bmpData));

		for (int yy = 0; yy < h; yy++) {
			for (int xx = 0; xx < w; xx++) {
				int c = bmpData[yy * w + xx];

				int r = (c >> 16) & 0xFF;
				int g = (c >> 8) & 0xFF;
				int b = (c >> 0) & 0xFF;

				// Weighted luminance with rounding: pure red gives (7650 + 50) / 100 = 77, below
				// 128, so it prints as a dot.
				int gray = (r * 30 + g * 59 + b * 11 + 50) / 100;

				if(gray < 128){
					// Bits fill from the most significant end: xx = 9 sets 0x40 in the row's
					// second byte.
					outData[byteCountW * yy + xx/8] |= 0x80>>((xx % 8));
				}
			}
		}

		String cmd = "EG";
		if (rotate == 1) {
			cmd = "VEG";
		}

		String strCmdHeader = String.format("%s %d %d %d %d ", cmd, byteCountW,
				h, x, y);

		String strData = "";
		// Each byte becomes two uppercase hex characters, so the text is twice the size of outData
		// and must still fit in listData.
		for (int i = 0; i < outData.length; i++) {
			strData += ByteToString(outData[i]);
		}

		add((strCmdHeader + strData + "\r\n").getBytes());
		writeData(getPageData(0, 1));
	}

	// 增加具体数据
	private void add(byte[] d) {
		System.arraycopy(d, 0, listData, listDataLen, d.length);
		listDataLen += d.length;
	}
	
	private String ByteToString(byte data) {
		// The masks keep both nibbles in 0 to 15 even for negative bytes: (byte) 0xA5 gives "A"
		// and "5".
		byte d1 = (byte) ((data >> 4) & 0x0F);
		byte d2 = (byte) (data & 0x0F);

		return IntToHex(d1) + IntToHex(d2);
	}

	private String IntToHex(byte data) {
		String r = "";

		// ByteToString only passes values 0 to 15, so the logged default case is not reached from
		// there.
		switch (data) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			char ch = (char) (data + '0');
			r = Character.toString(ch);
			break;
		case 10:
			r = "A";
			break;
		case 11:
			r = "B";
			break;
		case 12:
			r = "C";
			break;
		case 13:
			r = "D";
			break;
		case 14:
			r = "E";
			break;
		case 15:
			r = "F";
			break;
		default:
			Log.d("long", "ch is error ");
			break;
		}

		return r;
	}
	
	// 传递数据
	public byte[] getPageData(int rotate, int location) {

		if (rotate == 1) {
			begin += String.format("");
		}

		if (location == 0) {

		} else if (location == 1) {
			add("".getBytes());
		} else if (location == 2) {
			add("".getBytes());
		} else if (location == 3) {
			add("".getBytes());
		}
		
		end = String.format("");
		
		totalDataLen = begin.length() + listDataLen + end.length();
		int pos = 0;

		System.arraycopy(begin.getBytes(), 0, totalData, pos, begin.length());
		pos += begin.length();

		System.arraycopy(listData, 0, totalData, pos, listDataLen);
		pos += listDataLen;

		System.arraycopy(end.getBytes(), 0, totalData, pos, end.length());

		// Resetting here lets the next add start at offset 0.
		listDataLen = 0;

		// Only this page's bytes, not what earlier, longer pages left in the buffer.
		return Arrays.copyOf(totalData, totalDataLen);
	}
	
	// BarCode
	public void NFCP_drawBarCode(int startX, int startY, int barType, String lpContent, int nBarWidth, int nHeight) throws UnsupportedEncodingException{
		// Null content is rejected before anything is written.
		if(lpContent == null)
			throw new IllegalArgumentException();

		String strBarType="";
		// barType 0 selects Code 128; every other value selects Code 39.
		if(barType==0){
			strBarType="128";
		}else{
			strBarType="39";
		}
		
		// For any nonzero nBarWidth the ratio is 10, which matches none of the listed values and
		// falls below 20, so nN becomes 0; an nBarWidth of 0 throws ArithmeticException.
		int nN=nBarWidth*10/nBarWidth;
		if(nN==15||nN==20||nN==25||nN==30||nN==35)
			nN=nN/5-3;
		else if(nN<20 || nN>30)
			nN=0;
	    StringBuffer strBuf = new StringBuffer();
	    strBuf.append("BT OFF\r\n");
	    // The bar width goes out as nBarWidth - 1, followed by nN, height and position.
	    strBuf.append(String.format("BARCODE %s %d %d %d %d %d ", strBarType, nBarWidth - 1,nN, nHeight,startX, startY));
	    strBuf.append(lpContent);
	    strBuf.append("\r\n");
	    String s = strBuf.toString();
	    try{
	    	byte[] temp = s.getBytes("GB18030");
			writeData(temp);
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	public void print_ESC_Bitmap(InputStream inputStream) {
		printLQBmp(inputStream);
	}
	/**
	 * Reads in 100-byte steps until read returns 0 or less, and returns every byte read so far as
	 * one array.
	 */
	public static final byte[] input2byte(InputStream inStream)
			throws IOException {
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		byte[] buff = new byte[100];
		int rc = 0;
		while ((rc = inStream.read(buff, 0, 100)) > 0) {
			swapStream.write(buff, 0, rc);
		}
		return swapStream.toByteArray();
	}

		/**
		 * Parses the BMP header fields at offsets 10, 18, 22 and 28, then maps the pixels into
		 * bmpBytes[x][y] with 1 for a dot. Any failure, including an image wider than 3910 or
		 * taller than 3082 pixels, is caught and printed, and nothing is sent.
		 */
		private void printLQBmp(InputStream inputStream) {
			try {
				byte[] imgStreamByte = input2byte(inputStream);
				byte[][] bmpBytes = new byte[3910][3082];
				DataType dataType = new DataType();
				DataLongType dataLongType = new DataLongType();
				int nImgFromByteWidth = 0; //Bitmap宽度。
				int nImgHeight = 0; //Bitmap高度
				int nImgType = 0; //Bitmap每像素位数
				int nFileImgDataPos = 0; //Bitmap数据区的位置。
				for (int i = 0; i < 4; i ++){
					dataType.datachar[i] = imgStreamByte[i+10];
				}
				nFileImgDataPos = byteArrayToInt(dataType.datachar);

				for (int i = 0; i < 4; i ++){
					dataType.datachar[i] = imgStreamByte[i+18];
				}
				nImgFromByteWidth = byteArrayToInt(dataType.datachar);

				for (int i = 0; i < 4; i ++){
					dataType.datachar[i] = imgStreamByte[i+22];
				}
				nImgHeight = byteArrayToInt(dataType.datachar);


				for (int i = 0; i < 4; i ++){
					dataType.datachar[i] = imgStreamByte[i+28];
				}
				nImgType = byteArrayToInt(dataType.datachar);//Bitmap每像素位数

				int w;
				int nImgDataWidth;	//Bitmap每行数据长度（4字节对齐）
				int nImgValidByteWidth; //Bitmap每行实际数据长度

				int offsetdata;

				// BMP rows are padded to 4 bytes: a 24-bit width of 101 has 303 data bytes in a
				// 304-byte row, so offsetdata is 1.
				nImgDataWidth = (nImgFromByteWidth * nImgType / 8 + 3) / 4 * 4;//Bitmap每行数据长度，并4字节对齐。
				nImgValidByteWidth = nImgFromByteWidth * nImgType /8;//Bitmap每行实际数据长度。
				offsetdata = nImgDataWidth - nImgValidByteWidth;	//每行填充字节数。
				w = nImgFromByteWidth;
				if (nImgType == 24){
					// The pixel data is taken to start at byte 54, after the 14-byte file header
					// and 40-byte info header, whatever offset the header gave.
					nFileImgDataPos = 54;
					// BMP rows are stored bottom-up, so file row i becomes image row nImgHeight -
					// 1 - i.
					for (int i = 0; i < nImgHeight; i++){
						for (int j = 0; j < w ; j++){
							if (imgStreamByte[nFileImgDataPos] == (byte)0xff
									&& imgStreamByte[nFileImgDataPos + 1] == (byte)0xff
									&& imgStreamByte[nFileImgDataPos + 2] == (byte)0xff){
								bmpBytes[j][nImgHeight - 1 - i] = 0;
							}else if(imgStreamByte[nFileImgDataPos] == (byte)0x00
									&& imgStreamByte[nFileImgDataPos + 1] == (byte)0x00
									&& imgStreamByte[nFileImgDataPos + 2] == (byte)0x00){
								bmpBytes[j][nImgHeight - 1 - i] = 1;
							}else{
								// A 24-bit BMP stores each pixel as blue, green, red.
								int red = imgStreamByte[nFileImgDataPos + 2] & 0xff;
								int green = imgStreamByte[nFileImgDataPos + 1] & 0xff;
								int blue = imgStreamByte[nFileImgDataPos] & 0xff;

								int nGray = (int) (0.3 * red + 0.59 * green + 0.11 * blue) ;
								int nInvGray = 255 - nGray;

								// The dot test is nGray below 127.5: a gray of 127 prints and a
								// gray of 128 does not.
								if(nInvGray > nGray){
									bmpBytes[j][nImgHeight - 1 - i] = 1;
								}else{
									bmpBytes[j][nImgHeight - 1 - i] = 0;
								}
							}

							nFileImgDataPos += 3;
						}
						// Skips the row padding so the next row starts on its 4-byte boundary.
						nFileImgDataPos += offsetdata;
					}

					// Packs each band of 24 rows into 3 bytes per column: rows x to x+7 go into
					// the first byte, with the top row in bit 7. Band b, column k starts at index
					// 3 * (b * w + k).
					int[] m = new int[nImgHeight * w * 4];
					int x = 0;
					int k = 0;
					for (x = 0; x < nImgHeight; x+=24) {
						for (k = 0; k < w; k++) {
							m[0 + 3 * (x * w / 24 + k)] = bmpBytes[k][x + 7]
									+ (bmpBytes[k][x + 6] << 1)
									+ (bmpBytes[k][x + 5] << 2)
									+ (bmpBytes[k][x + 4] << 3)
									+ (bmpBytes[k][x + 3] << 4)
									+ (bmpBytes[k][x + 2] << 5)
									+ (bmpBytes[k][x + 1] << 6)
									+ (bmpBytes[k][x + 0] << 7);
							m[1 + 3 * (x * w / 24 + k)] = bmpBytes[k][x + 7 + 8]
									+ (bmpBytes[k][x + 6 + 8] << 1)
									+ (bmpBytes[k][x + 5 + 8] << 2)
									+ (bmpBytes[k][x + 4 + 8] << 3)
									+ (bmpBytes[k][x + 3 + 8] << 4)
									+ (bmpBytes[k][x + 2 + 8] << 5)
									+ (bmpBytes[k][x + 1 + 8] << 6)
									+ (bmpBytes[k][x + 0 + 8] << 7);
							m[2 + 3 * (x * w / 24 + k)] = bmpBytes[k][x + 7 + 16]
									+ (bmpBytes[k][x + 6 + 16] << 1)
									+ (bmpBytes[k][x + 5 + 16] << 2)
									+ (bmpBytes[k][x + 4 + 16] << 3)
									+ (bmpBytes[k][x + 3 + 16] << 4)
									+ (bmpBytes[k][x + 2 + 16] << 5)
									+ (bmpBytes[k][x + 1 + 16] << 6)
									+ (bmpBytes[k][x + 0 + 16] << 7);
						}

					}

					byte[]cmd = new byte[imgStreamByte.length + 10000];
					int len = w * 3;
					int total= 0;

					// Sends nImgHeight / 24 + 1 bands; a height of 48 gives 3, and the third band
					// is made of unset, zero entries of m.
					for (x = 0; x <nImgHeight/24+1; x++) {
						// ESC * in mode 33, 24-dot double density, followed by the column count as
						// low byte and high byte.
						cmd[total++] = 0x1b;
						cmd[total++] = 0x2a;
						cmd[total++] = 0x21;

						cmd[total++] = (byte) (w % 256);
						cmd[total++] = (byte) (w / 256);

						for (k = 0; k < w; k++) {
							cmd[total++] = (byte) m[0 + k * 3 + x * len];
							cmd[total++] = (byte) m[1 + k * 3 + x * len];
							cmd[total++] = (byte) m[2 + k * 3 + x * len];
						}

						// ESC J 0 and a carriage return follow each band.
						cmd[total++] = 0x1b;
						cmd[total++] = 0x4A;
						cmd[total++] = 0x00;
						cmd[total++] = 0x0D;
					}

					writeDataByPackage(cmd);

				}else if(nImgType == 1){

					// The 1-bit pixel data is taken to start at byte 62, after the headers and a
					// two-entry palette.
					nFileImgDataPos = 62;
					nImgDataWidth = (nImgFromByteWidth * nImgType / 8 + 3) / 4 * 4;//Bitmap每行数据长度，并4字节对齐。
					nImgValidByteWidth = (nImgFromByteWidth + 7) / 8 ; //Bitmap每行实际数据长度。
					offsetdata = nImgDataWidth - nImgValidByteWidth;	//每行填充字节数。
					for (int i = 0; i < nImgHeight; i++){
						for (int j = 0; j < nImgValidByteWidth; j++){
							// XOR with 1 inverts each file bit, so a 0 bit in the file becomes a
							// dot; the leftmost pixel is bit 7.
							bmpBytes[j * 8][nImgHeight - 1 - i] = (byte) ((imgStreamByte[nFileImgDataPos] >> 7 & 1)^1);
							bmpBytes[j * 8 + 1][nImgHeight - 1 - i] = (byte)((imgStreamByte[nFileImgDataPos] >> 6 & 1)^1);
							bmpBytes[j * 8 + 2][nImgHeight - 1 - i] = (byte)((imgStreamByte[nFileImgDataPos] >> 5 & 1)^1);
							bmpBytes[j * 8 + 3][nImgHeight - 1 - i] = (byte)((imgStreamByte[nFileImgDataPos] >> 4 & 1)^1);
							bmpBytes[j * 8 + 4][nImgHeight - 1 - i] = (byte)((imgStreamByte[nFileImgDataPos] >> 3 & 1)^1);
							bmpBytes[j * 8 + 5][nImgHeight - 1 - i] = (byte)((imgStreamByte[nFileImgDataPos] >> 2 & 1)^1);
							bmpBytes[j * 8 + 6][nImgHeight - 1 - i] = (byte)((imgStreamByte[nFileImgDataPos] >> 1 & 1)^1);
							bmpBytes[j * 8 + 7][nImgHeight - 1 - i] = (byte)((imgStreamByte[nFileImgDataPos] >> 0 & 1)^1);
							nFileImgDataPos += 1 ;
						}
						nFileImgDataPos += offsetdata;
					}

					// Same 24-row band packing and ESC * output as the 24-bit branch.
					int[] m = new int[nImgHeight * w * 4];
					int x = 0;
					int k = 0;
					for (x = 0; x < nImgHeight; x+=24) {
						for (k = 0; k < w; k++) {
							m[0 + 3 * (x * w / 24 + k)] = bmpBytes[k][x + 7]
									+ (bmpBytes[k][x + 6] << 1)
									+ (bmpBytes[k][x + 5] << 2)
									+ (bmpBytes[k][x + 4] << 3)
									+ (bmpBytes[k][x + 3] << 4)
									+ (bmpBytes[k][x + 2] << 5)
									+ (bmpBytes[k][x + 1] << 6)
									+ (bmpBytes[k][x + 0] << 7);
							m[1 + 3 * (x * w / 24 + k)] = bmpBytes[k][x + 7 + 8]
									+ (bmpBytes[k][x + 6 + 8] << 1)
									+ (bmpBytes[k][x + 5 + 8] << 2)
									+ (bmpBytes[k][x + 4 + 8] << 3)
									+ (bmpBytes[k][x + 3 + 8] << 4)
									+ (bmpBytes[k][x + 2 + 8] << 5)
									+ (bmpBytes[k][x + 1 + 8] << 6)
									+ (bmpBytes[k][x + 0 + 8] << 7);
							m[2 + 3 * (x * w / 24 + k)] = bmpBytes[k][x + 7 + 16]
									+ (bmpBytes[k][x + 6 + 16] << 1)
									+ (bmpBytes[k][x + 5 + 16] << 2)
									+ (bmpBytes[k][x + 4 + 16] << 3)
									+ (bmpBytes[k][x + 3 + 16] << 4)
									+ (bmpBytes[k][x + 2 + 16] << 5)
									+ (bmpBytes[k][x + 1 + 16] << 6)
									+ (bmpBytes[k][x + 0 + 16] << 7);
						}
					}

					byte[]cmd = new byte[imgStreamByte.length + 10000];
					int len = w * 3;
					int total= 0;

					for (x = 0; x <nImgHeight/24+1; x++) {
						cmd[total++] = 0x1b;
						cmd[total++] = 0x2a;
						cmd[total++] = 0x21;

						cmd[total++] = (byte) (w % 256);
						cmd[total++] = (byte) (w / 256);

						for (k = 0; k < w; k++) {
							cmd[total++] = (byte) m[0 + k * 3 + x * len];
							cmd[total++] = (byte) m[1 + k * 3 + x * len];
							cmd[total++] = (byte) m[2 + k * 3 + x * len];
						}

						cmd[total++] = 0x1b;
						cmd[total++] = 0x4A;
						cmd[total++] = 0x00;
						cmd[total++] = 0x0D;
					}

					writeDataByPackage(cmd);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

	}



	/**
	 * Little-endian: {0x36, 0, 0, 0} gives 54. The array needs at least 4 bytes.
	 */
	public static int byteArrayToInt(byte[] bytes) {
		// 小端序
		int b0=bytes[0]&0xFF;

		int b1=bytes[1]&0xFF;

		int b2=bytes[2]&0xFF;

		int b3=bytes[3]&0xFF;

		b3= b3<<24;

		b2=b2<<16;

		b1=b1<<8;

		return  b0 | b1 | b2 | b3;
	}

	/**
	 * Returns the whole file as bytes, or null if opening or reading fails.
	 */
	private  byte[] getBytes(String filePath){
		byte[] buffer = null;
		try {
			File file = new File(filePath);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * Splits the data into 1024-byte writes through one reused buffer: 2500 bytes gives times = 2,
	 * so two full chunks go first and the remaining 452 bytes are copied to the front of the
	 * buffer.
	 */
	private void writeDataByPackage(byte[] bytes) {
		int bufferLength = 1024;
		int times = bytes.length / bufferLength;
		byte[] bufferBytes = new byte[bufferLength];
		int i =0;

		if (bytes.length % bufferLength == 0) {
			for (int j = 0; j < times; j++) {
				System.arraycopy(bytes, i, bufferBytes, 0, bufferLength);
				writeData(bufferBytes);
				i += bufferLength;
			}
		} else {
			for (int j = 0; j < times+1; j++) {
				if (j == times) {
					System.arraycopy(bytes, i, bufferBytes, 0, bytes.length - times * bufferLength);
					writeData(bufferBytes);
				} else {
					System.arraycopy(bytes, i, bufferBytes, 0, bufferLength);
					writeData(bufferBytes);
				}
				i += bufferLength;
			}
		}
		Log.d("lwlw", "\u93b5\u64b3\u5d43\u7f01\u64b4\u6f6b1111");
	}
	//QRCODE
	public void NFCP_printQRcode(int startX, int startY, String lpContent, int nWidth, int nErrorLevel, int nImgType){
		
		 if(lpContent == null)
				throw new IllegalArgumentException();

			// Error level 1 selects M and 3 selects Q; every other value, including 2, keeps L.
			String icclevel="L";
			if(nErrorLevel==1)
				icclevel="M";
			else if(nErrorLevel==3)
				icclevel="Q";

			StringBuffer strBuf = new StringBuffer();
			// nImgType fills the number after U; the level letter and "A," start the data line,
			// and ENDQR closes it.
			strBuf.append(String.format("B QR %d %d M 1 U %d\r\n%sA,",startX, startY,nImgType,icclevel));
			strBuf.append(lpContent);
			strBuf.append("\r\nENDQR\r\n");

			String s = strBuf.toString();

			try{
	        	byte[] temp = s.getBytes("GB18030");
				writeData(temp);
			}catch(Exception e){
				e.printStackTrace();
			}
	}
	
	//Bitmap
	public void NFCP_printBitmap(int left, int top, Bitmap bmpSrc, boolean bRotate)
	{
	    String str;
	    // Bitmaps wider than 575 pixels are skipped without writing anything.
	    if(bmpSrc.getWidth() > 575)
	    	return;
	    
	    if(bRotate)
	    	str = "VCG";
		else
			str = "CG";

		// The converted copy is padded to a multiple of 8 pixels, so width / 8 is exact.
		Bitmap bmp = bitmap_converter(bmpSrc);
		int width = bmp.getWidth();
	    int bw = width / 8;
		int height = bmp.getHeight();
	    // left and top are multiplied by 8 before they are sent.
	    send_str(String.format("%s %d %d %d %d ", str, bw, height, left*8, top*8));
	    send_byte((byte) 0x20);
	   
	    byte[] buf= new byte[bw * height+1];
		for(int i = 0; i < bw * height; i++){
			buf[i] = 0;
		}
		for(int y = 0; y < height; y++) 	   
			for(int x = 0; x < bmp.getWidth(); x++){
		        int cc = bmp.getPixel(x, y);
		    	// RGB_565 pixels are opaque, so the signed comparison acts on the colour:
		    	// 0xff808080 prints and 0xffdddddd does not. Any channel value up to 0xcc counts
		    	// as dark.
		    	if(cc <= 0xffcccccc){
		        	buf[y * bw + x / 8] |= 0x01 << (7 - x % 8);
		    	}
			}
		 // send_byte drops the pixel data when bw * height exceeds 15360, for example a 576-pixel
		 // width taller than 213 rows, after the header has already been sent.
		 send_byte(buf, bw * height);
	}
	
	/**
	 * Because the counter is raised before the check, a rejected call still uses up budget. Data
	 * goes out in 1024-byte pieces with a 100 ms pause after each, then the remainder with 50 ms:
	 * 2500 bytes goes as 1024, 1024 and 452.
	 */
	private void send_byte(byte[] bytes,int len)
	{ 
		int length=0;
		CountBTData+=len;
		if(CountBTData<=35*1024 && len<=15*1024){

			length=len;
			int p=0;
			while(length>=1024)
			{
				byte[] tem=new byte[1024];
				System.arraycopy(bytes, p, tem, 0, 1024);
				writeData(tem);

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				p += 1024;
				length-=1024;
			}
			if(length>0){
				byte[] tem=new byte[length];
				System.arraycopy(bytes, p, tem, 0, length);
				writeData(tem);

				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		
	}

	private void send_byte(byte bt)
	{
		CountBTData+=1;
		if(CountBTData<=35*1024){
			byte[] tem=new byte[1];
			tem[0] = bt;
			writeData(tem);
		}
	}

	public void send_byte(byte[] bytes)
	{
		CountBTData+=bytes.length;
		if(CountBTData<=35*1024){
			writeData(bytes);
		}
	}

	public void send_str(String str)
	{
		try {
			// Counts the GBK-encoded length, which for non-ASCII text can differ from the string's
			// character count.
			CountBTData+=str.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(CountBTData<=35*1024){
			try {
				writeData(str.getBytes("GBK"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Draws the source through a zero-saturation filter onto an RGB_565 canvas with the width
	 * rounded up to a multiple of 8.
	 */
	private Bitmap bitmap_converter(Bitmap bmpSrc) {
		int w = (bmpSrc.getWidth() + 7) / 8 * 8;
		Bitmap bmp = Bitmap.createBitmap(w, bmpSrc.getHeight(),
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmp);

		Paint paint = new Paint();
		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.setSaturation(0);

		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cMatrix);
		paint.setColorFilter(f);

		canvas.drawBitmap(bmpSrc, 0, 0, paint);

		return bmp;
	}
	// 画直线
	public void NFCP_drawLine(int sx, int sy, int ex, int ey, int width){
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(String.format("LINE %d %d %d %d %d\r\n", sx, sy, ex, ey, width));        
		String s = strBuf.toString();
		try{
			
        	byte[] temp = s.getBytes("GB18030");
			writeData(temp);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	// 绘制文本
	public void NFCP_setText(int x,			//dot
			int y,			//dot
			String text,		//Normall GB18030
			int fontSize,
			int rotate,		//Normal,+90,180,+270
			boolean bBold,	
			boolean bReverse)throws UnsupportedEncodingException{
		int size=0;
		String font="55";
		StringBuffer strBuf = new StringBuffer();
		if(bReverse)
			strBuf.append("SET-TEXT-REVERSE 1\r\n");				
		if(bBold)
			strBuf.append("SETBOLD  1\r\n");

	    // fontSize values that are not listed (9, 12, 13, 16, 19, above 21 or negative) keep font
	    // 55 at size 0.
	    if(fontSize == 0){
			font = "55";
			size = 0;
		}else if(fontSize == 1){
			font = "8";
			size = 0;
		}else if(fontSize == 2){
			font = "8";
			size = 0;
		}else if(fontSize == 3){	             
			font = "8";
			size = 3;
		}else if(fontSize == 4){	
			font = "55";
			size = 6;   
		}else if(fontSize == 5){
			font = "8";
			size = 6;
		}else if(fontSize == 6){
			font = "8";
			size = 8;
		}else if(fontSize == 7){
			font = "55";
			size = 1;
		}else if(fontSize == 8){
			font = "8";
			size = 2;       
		}else if(fontSize == 10){
			font = "55";
			size = 4;
		}else if(fontSize == 11){
			font = "8";
			size = 5;
		}else if(fontSize == 14){
			font = "55";
			size = 2;	
		}else if(fontSize == 15){
			font = "8";
			size = 1;
		}else if(fontSize == 17){
			font = "55";
			size = 5;        
		}else if(fontSize == 18){
			font = "8";
			size = 4;
		}else if(fontSize == 20){
			font = "8";
			size = 7;        
		}else if(fontSize == 21){
			font = "55";
			size = 0;
		}

	    // A rotate value outside 0 to 3 writes no TEXT line, although the style lines are still
	    // sent.
	    if (rotate == 0)
			strBuf.append(String.format("TEXT %s %d %d %d %s\r\n", font, size,x, y,text));
		else if(rotate == 1)
			strBuf.append(String.format("TEXT90 %s %d %d %d %s\r\n", font, size,x, y,text));
		else if(rotate == 2)
			strBuf.append(String.format("TEXT180 %s %d %d %d %s\r\n", font, size,x, y,text));
		else if(rotate == 3)
			strBuf.append(String.format("TEXT270 %s %d %d %d %s\r\n", font, size,x, y,text));
		
		// Bold and reverse are always switched off again, so each call leaves both off for the
		// next command.
		strBuf.append("SETBOLD  0\r\n");				
		strBuf.append("SET-TEXT-REVERSE 0\r\n");
		String s = strBuf.toString();
		try{
        	byte[] temp = s.getBytes("GB18030");
			writeData(temp);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Thresholds each channel against tmp, maps the result to pure black or white, then uses
	 * ThumbnailUtils to scale and centre-crop it to w by h.
	 */
	public static Bitmap convertToBMW(Bitmap bmp, int w, int h, int tmp)
	{
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width*height];

		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		for(int i = 0; i < height; i++)
		{
			for(int j = 0; j < width; j++)
			{
				int grey = pixels[width * i + j];
				// The arithmetic shift sign-extends alpha values of 0x80 and above, but the shift
				// back by 24 drops those extra bits, so the alpha byte comes back unchanged.
				int alpha = (grey&0xff000000) >> 24;
				int red = ((grey  & 0x00FF0000 ) >> 16);
				int green = ((grey & 0x0000FF00) >> 8);
				int blue = (grey & 0x000000FF);
				if(red > tmp){
					red = 0xff;
				}else{
					red = 0x00;
				}
				if(blue > tmp){
					blue = 0xff;
				}else{
					blue = 0x00;
				}
				if(green > tmp){
					green = 0xff;
				}else{
					green = 0x00;
				}
				pixels[width * i + j] = (alpha << 24) | (red << 16) |(green << 8) | blue;
				// A pixel stays white only when it is fully opaque and all three channels exceed
				// tmp; with tmp = 128, (200, 200, 200) is white and (200, 100, 200) is black.
				if(pixels[width*i+j] == Color.WHITE){
					pixels[width*i+j] = Color.WHITE;
				}else{
					pixels[width*i+j] = Color.BLACK;
				}
			}
		}
		
		Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
		return ThumbnailUtils.extractThumbnail(newBmp, w, h);//设置图片的最终大小 
	}
}
