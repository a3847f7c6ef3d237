package com.alsatec.tools_privacyspacy.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

import common.util.log.Logger;

public class FileUtils {

	/**
	 * Returns 0 for a non-empty input even when output is empty and nothing moves; -1 for null,
	 * missing or empty input, or an I/O error.
	 */
	public static int moveFile(String input, String output) {
		if (input == null) {
			return -1;
		}

		Logger.info("input: " + input
				+ ", output: " + output);
		boolean result = new File(input).exists();
		if (!result) {
			return -1;
		}

		try {
			// Opened read-write only to read the length.
			RandomAccessFile originFile = new RandomAccessFile(input, "rw");
			long inputSize = originFile.length();
			Logger.info("inputSize: " + inputSize);
			if (inputSize > 0) {
				if (TextUtils.isEmpty(output)) {
					return 0;
				} else {
					renameFile(input, output);
				}
				return 0;
			} else {
				return -1;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Returns 0 only when the input is non-empty and an output path is given.
	 */
	public static int moveFileIfNonEmpty(String input, String output) {
		if (input == null) {
			return -1;
		}

		Logger.info("input: " + input
				+ ", output: " + output);
		boolean result = new File(input).exists();
		if (!result) {
			return -1;
		}

		try {
			RandomAccessFile originFile = new RandomAccessFile(input, "rw");
			long inputSize = originFile.length();
			Logger.info("inputSize: " + inputSize);
			if (inputSize > 0 && !TextUtils.isEmpty(output)) {
				renameFile(input, output);

				return 0;
			} else {
				return -1;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Replaces any existing output and creates its parent folders. The rename result is not
	 * checked.
	 */
	private static void renameFile(String input, String output) {
		File inFile = new File(input);
		File outFile = new File(output);
		if (outFile.exists()) {
			outFile.delete();
		}

		// A bare file name has no parent, so getParentFile is null here.
		if (!outFile.getParentFile().exists()) {
			outFile.getParentFile().mkdirs();
		}
		inFile.renameTo(outFile);
	}

	/**
	 * Returns false for a missing file or when the check throws, such as on a null path.
	 */
	public static boolean fileExists(String filePath) {
		try {
			boolean result = new File(filePath).exists();
			if (!result) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Draws from 62 letters and digits; nextFloat stays below 1, so the index is 0 to 61. Zero or
	 * negative length gives an empty string.
	 */
	public static String randomString(int length){
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890abcdefghijklmnopqrstuvwxyz";

		StringBuilder sb = new StringBuilder();
		Random r = new Random();
		while(sb.length() < length)
		{
			sb.append(chars.charAt((int)(r.nextFloat() * chars.length())));
		}
		return sb.toString();
	}
}
