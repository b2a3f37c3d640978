package com.pelvazo.cache;

import java.util.Random;

/**
 * The random numbers shared by the library, such as the shuffle keys.
 */
public final class IdGenerator {
	private static Random random;

	private IdGenerator() {
	}

	public static synchronized Random getInstance() {
		if (random == null) {
			random = new Random();
		}
		return random;
	}
}
