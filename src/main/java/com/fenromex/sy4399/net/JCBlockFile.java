/*
 * Keeps a per-block done/not-done record for a chunked download in a side file at path + ".lck",
 * one byte per block, so a later run can see which blocks were already done. The caller first runs
 * init with the block count. init reloads the side file when its length matches, or otherwise
 * starts a zeroed array. setBlockState and getBlockState then work on that in-memory array, save
 * writes it back in full, and delete removes the side file.
 */
package com.fenromex.sy4399.net;

import com.fenromex.sy4399.JCNativeJava;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分块DL，记录小块DL状态
 */
public class JCBlockFile {
	private final static String MSG_TITLE = "<JCBlockFile>";
	private final static int BUFFER_LEN = 1024 * 128;// Load previous block data 
	
	/**小文件块：1byte*/
	private final static int SUBFILE_SIZE = 1;
	/**文件指针*/
	private File mFilePtr;
	/**块状态集合: 0 => false;1 => true*/
	private byte[] mBlockSet;
	/**块状态文件路径*/
	private String mPath;
	/**是否已好有之前的数据*/
	private boolean mHasPrevious = false; // 默认false
	
	public JCBlockFile(String path){
		mPath = path;
	}
	
	/**
	 * 初始化
	 * 
	 * @param len JCDataBlock数量
	 * @throws IO,逻辑错误Exception
	 */
	public void init(int len) throws Exception{
		// 文件记录
		mFilePtr = new File(mPath + ".lck");

		if (mFilePtr.exists()) {
			// 存在
			if (!mFilePtr.canWrite()) {
				throw new Exception("<JCBlockFile ERROR>cannot write: " + mFilePtr.getAbsolutePath());
			}
		}

		if (mFilePtr.exists()) {
			loadPrevious();
			// With SUBFILE_SIZE 1 this is just len, so 10 blocks need 10 bytes; the rounding-up
			// term matters only for larger sizes.
			final int needBlockLen = (len / SUBFILE_SIZE) + ((len % SUBFILE_SIZE) > 0 ? 1 : 0);
			JCNativeJava.log(MSG_TITLE + "needBlockLen = " + needBlockLen);
			JCNativeJava.log(MSG_TITLE + "mBlockSet.length = " + mBlockSet.length);
			// A side file of another length belongs to a different block layout, so its contents
			// are dropped and hasPreviousData stays false.
			if (mBlockSet.length != needBlockLen) {
				mBlockSet = null;
			}else{
				mHasPrevious = true;
			}
		}

		if (mBlockSet == null) {
			// createNewFile leaves an existing file untouched, so the stale bytes stay on disk
			// until the next save overwrites them.
			mFilePtr.createNewFile();
			mBlockSet = new byte[((len / SUBFILE_SIZE) + ((len % SUBFILE_SIZE) > 0 ? 1 : 0))];
			mHasPrevious = false;
			JCNativeJava.log(MSG_TITLE + "Load previous block data Failed!Create new!");
			JCNativeJava.log(MSG_TITLE + "new mBlockSet.length = " + mBlockSet.length);
		}else{
			JCNativeJava.log(MSG_TITLE + "Load previous block data Success!");
		}
	}
	
	/**
	 * 查询是上次下载的数据
	 * 
	 * @return 是
	 */
	public boolean hasPreviousData(){
		return mHasPrevious;
	}
	
	/**
	 * 设置对应位块状态
	 * @param blockPos 设置对应BlockPos位，JCDataBlock下标
	 * @param state JCDataBlock下载状态
	 * @throws IOException 
	 */
	public void setBlockState(final int blockPos, final boolean state) throws IOException{
		// The lock is the array itself, and init can replace that array, so init must finish
		// before other threads call in. Only the upper bound is checked, so a negative index
		// throws ArrayIndexOutOfBoundsException.
		synchronized (mBlockSet) {
			if (blockPos >= mBlockSet.length) {
				throw new IOException("block file out of range(setBlockState)");
			}
			if (state) {
				mBlockSet[blockPos] = 1;
			}else{
				mBlockSet[blockPos] = 0;
			}
		}
	}
	
	/**
	 * 读取对应位块状态
	 * @param blockPos 读取对应BlockPos位,JCDataBlock下标
	 * @return JCDataBlockb状态
	 * @throws IOException 
	 */
	public boolean getBlockState(final int blockPos) throws IOException{
		synchronized (mBlockSet) {
			if (blockPos >= mBlockSet.length) {
				throw new IOException("block file out of range(getBlockState)");
			}

			// Any stored byte other than 1, including bytes read from a reused side file, counts
			// as not downloaded.
			return mBlockSet[blockPos] == 1;
		}
	}

	/**
	 * 保存到文件
	 * @throws IOException 
	 */
	public void save() throws IOException{
		// Truncates and rewrites the whole array each time; it needs init first, since delete and
		// a fresh object leave mFilePtr null.
		FileOutputStream saveStream = new FileOutputStream(mFilePtr);
		try {
			saveStream.write(mBlockSet, 0, mBlockSet.length);
		} finally {
			saveStream.close();
		}
	}
	
	/**
	 * 完成下载，删除数据
	 */
	public void delete() {
		if (mFilePtr != null) {
			mFilePtr.delete();
			mFilePtr = null;
		}
	}
	
	/**
	 * 打印的含义：False = 0(未下载); True = 1(已下载)
	 * 
	 * @throws IOException
	 */
	public void printBlockData() throws IOException {
		// Builds a run-length summary: "--n--" stands for n undone blocks and "###n###" for n done
		// ones. For example, states 0,0,1,1,1,0 give "--2--###3###--1--": each change of state
		// flushes the previous run, and the final run is flushed after the loop.
		String tmpBS = "";

		int zeroNum = 0;
		int oneNum = 0;
		int lastNum = -1;// 0 => false; 1 => true

		for (int i = 0; i < mBlockSet.length*SUBFILE_SIZE; i++) {
			if (!getBlockState(i)) {
				if (lastNum == 1) {
					tmpBS += "###";
					tmpBS += oneNum;
					tmpBS += "###";
					oneNum = 0;
				}
				zeroNum++;
				lastNum = 0;
			} else {
				if (lastNum == 0) {
					tmpBS += "--";
					tmpBS += zeroNum;
					tmpBS += "--";
					zeroNum = 0;
				}
				oneNum++;
				lastNum = 1;
			}
		}

		if (zeroNum != 0) {
			tmpBS += "--";
			tmpBS += zeroNum;
			tmpBS += "--";
		}
		if (oneNum != 0) {
			tmpBS += "###";
			tmpBS += oneNum;
			tmpBS += "###";
		}

		JCNativeJava.log(MSG_TITLE + "printBlockData: " + tmpBS);
	}
	
	/**
	 * 加载之前的块数据
	 * @throws Exception
	 */
	private void loadPrevious() throws Exception{
        // Reads the whole side file in 128 KB chunks; its byte count becomes the block count that
        // init compares with the expected one.
        final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        final FileInputStream inStream = new FileInputStream(mFilePtr);
        final byte[] buffer = new byte[BUFFER_LEN];
        int n;
        while (-1 != (n = inStream.read(buffer))) {
            outStream.write(buffer, 0, n);
        }
        outStream.close();
        inStream.close();
        mBlockSet = outStream.toByteArray();
	}
	
	/**
	 * 块状态数组的读写工具，每个块占一个byte
	 */
	private static class BitUtil {
		/**
		 * 定义
		 * 
		 * @param arrayLen
		 * @return arrayLen / SUBFILE_SIZE + (arrayLen % SUBFILE_SIZE > 0 ? 1 : 0)
		 */
		public static byte[] createBit(final int arrayLen) {
			// Uses the same rounding as init: one byte per SUBFILE_SIZE blocks, rounded up.
			return new byte[(arrayLen / SUBFILE_SIZE) + ((arrayLen % SUBFILE_SIZE) > 0 ? 1 : 0)];
		}

		/**
		 * 获取对应位的值 
		 * @param blockPos 对应位
		 * @return false(0) || true(1)
		 * @throws IOException
		 * - 有IO异常
		 */
		public static boolean getBit(final byte blockset[], final int blockPos) throws IOException {
			if (blockPos >= blockset.length) {
				throw new IOException("block file out of range");
			}
			if (blockset[blockPos] == 1) {
				JCNativeJava.log(MSG_TITLE + "getBit blockPos true: " + blockPos);
				return true;
			}else{
				JCNativeJava.log(MSG_TITLE + "getBit blockPos false: " + blockPos);
				return false;
			}
		}

		/**
		 * 设置对应位的值
		 * @param blockPos 设置对应位
		 * @param value 0 || 1
		 * @throws IOException
		 */
		public static void setBit(final byte blockset[],final int blockPos, final boolean value) throws IOException {
			if (blockPos >= blockset.length) {
				throw new IOException("block file out of range");
			}
			if (value) {
				blockset[blockPos] = 1;
			} else {
				blockset[blockPos] = 0;
			}
		}

	}

}
