/*
 * Serializable holder for what a send needs: chat text, content type, message type, drawing
 * keyword and language, the isFromMaleLoveGuru flag and a gift image token. Each field has a plain
 * setter and getter with no checks, and unset fields stay null or false. Because it is
 * Serializable, it can be put in an Intent or Bundle, and the content type enum serializes by
 * constant name.
 */
package com.lanronia.cinta.chat.conversation;

import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.extras.FcsKeys;

import java.io.Serializable;

public class SendMessageElementsModelClass implements Serializable
{
	String chatText;
	Message.MESSAGE_CONTENT_TYPE contentType;
	FcsKeys.MESSAGE_TYPE messageType;
	String drawKeyword;
	String drawnLanguage;
	boolean isFromMaleLoveGuru;
	String giftImageToken;

	public void setChatText(String chatText)
	{
		this.chatText = chatText;
	}

	public void setContentType(Message.MESSAGE_CONTENT_TYPE contentType)
	{
		this.contentType = contentType;
	}

	public void setDrawKeyword(String drawKeyword)
	{
		this.drawKeyword = drawKeyword;
	}

	public void setDrawnLanguage(String drawnLanguage)
	{
		this.drawnLanguage = drawnLanguage;
	}

	public void setFromMaleLoveGuru(boolean fromMaleLoveGuru)
	{
		isFromMaleLoveGuru = fromMaleLoveGuru;
	}

	public void setMessageType(FcsKeys.MESSAGE_TYPE messageType)
	{
		this.messageType = messageType;
	}

	public void setGiftImageToken(String giftImageToken)
	{
		this.giftImageToken = giftImageToken;
	}

	public Message.MESSAGE_CONTENT_TYPE getContentType()
	{
		return contentType;
	}

	public FcsKeys.MESSAGE_TYPE getMessageType()
	{
		return messageType;
	}

	public String getChatText()
	{
		return chatText;
	}

	public String getDrawKeyword()
	{
		return drawKeyword;
	}

	public String getDrawnLanguage()
	{
		return drawnLanguage;
	}

	public boolean isFromMaleLoveGuru()
	{
		return isFromMaleLoveGuru;
	}

	public String getGiftImageToken()
	{
		return giftImageToken;
	}
}
