/*
 * Groups a Path, its Paint and a Bitmap, stored by reference in public fields.
 */
package com.lanronia.cinta.chat.content;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;

public class DrawObject
{
	public DrawObject(Path path,Paint paint,Bitmap bitmap){
		this.path = path;
		this.paint = paint;
		this.bitmap = bitmap;
	}
	public Path path;
	public Paint paint;
	public Bitmap bitmap;
}
