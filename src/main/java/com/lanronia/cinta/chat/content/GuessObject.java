/*
 * Pairs a character with the Button showing it and its position. The fields are package-private,
 * so same-package code can read them directly.
 */
package com.lanronia.cinta.chat.content;

import android.widget.Button;

public class GuessObject{

	char aChar;
	Button button;
	int position;

	public GuessObject(char aChar, Button button, int position)
	{
		this.aChar = aChar;
		this.button = button;
		this.position = position;
	}

	public char getChar(){
		return aChar;
	}

	public int getPosition()
	{
		return position;
	}

	public Button getButton(){
		return button;
	}
}
