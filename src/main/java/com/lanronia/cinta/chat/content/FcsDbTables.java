/*
 * Base class holding a single temporary message id, which Message inherits.
 */
package com.lanronia.cinta.chat.content;

public class FcsDbTables {

	private long tempMessageId;

	public long getTempMessageId()
	{
		return tempMessageId;
	}

	public void setTempMessageId(long tempMessageId)
	{
		this.tempMessageId = tempMessageId;
	}
	
}
