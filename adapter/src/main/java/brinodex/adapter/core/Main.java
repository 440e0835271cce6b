/*
 * Holds a main method that takes arguments and performs no work.
 */
package brinodex.adapter.core;

public class Main {

	public static void main(String[] args) {
	}
}
