/*
 * Keeps two static strings of display text. One holds version and credit lines, with each line
 * ending in a newline. The other holds the story and play instructions: navigation moves the
 * finger pointer and fire marks a difference. It also says the left key gives one magnifier clue
 * per stage and that a wrong spot costs ten seconds.
 */
package main;

public final class GameText
{
	static String aboutText = "SpotWithFeel v1.0.0\n" +
	                          "Mobile Game\n" + 
	                          "Copyright, 2011\n" +
	                          "Example Games Studio\n" +
	                          "www.studio.example\n" +
	                          "All rights reserved.\n" +
	                          "For feedback:\n" +
	                          "feedback@studio.example\n";

	static String instructionsText = "Enjoy the colours of summer with this simple game from the Dokuyi " +
				"character series.  Feel the Rabbit has taken lots of outdoor photos, and added special " +
				"effects, with her camera.  Can you spot the differences?\n" +
				"Instructions: \n Use navigation key to move the finger pointer and press fire key to the spot difference." +
				" If you are need a clue, you may press left key to activate magnifier. It will help you to find one " +
				"difference and you could use it 1 time per stage." +
				" The number on the right side of time is the number of difference remains that "+
 				"you need to find out. If you spot it wrongly, 10 secs would be deducted. So don’t be risky. " +
				"\n";
}
