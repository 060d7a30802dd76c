/*
 * Drives the drawing game through the app's own screens. In the first test, the device user picks
 * a word from the server's keyword list, draws one stroke and sends the drawing. In the second
 * test, a received drawing is guessed by tapping letter buttons. Both tests use ChatTestBase's
 * sign-up, subscribe and sync helpers, then check what arrived through ChatTest.delivered and the
 * server's message JSON. The first test runs its draw-and-send steps twice, with the picture
 * folder blocked and then writable. The second builds a small PNG, uploads it as the drawing and
 * checks that the guess keyboard fits a narrow screen.
 */
package com.lanronia.cinta.chat;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.chat.conversation.ConversationFragment;
import com.lanronia.cinta.chat.conversation.drawthis.DrawFragment;
import com.lanronia.cinta.chat.conversation.drawthis.GuessFragment;
import com.lanronia.cinta.utils.AppConstant;
import com.lanronia.cinta.utils.ChatRequestHandler;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The drawing game: a word from the server's list is drawn and sent; the friend guesses it.
 */
public class DrawingGameTest extends ChatTestBase {

	/** Native graphics: saving the drawing to the gallery decodes it again. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawAWordFromTheServerListAndSendIt() throws Exception {
		// otherUser returns {token, QR code}: ben[1] opens the chat from this device, and ben[0]
		// later reads the server as Ben.
		String[] ben = otherUser("Ben", "M");
		String token = logIn("Ana", "F");
		MainPageActivity activity = mainPage();
		// The billing processor now answers that the unlimited plan is bought; stopServices puts
		// the app's own processor back after the test.
		subscribe(activity);
		ConversationFragment conversation = openChat(activity, ben[1], "Ben", "M");
		// The dialog's word spinner is later awaited until its first entry equals this word, and
		// the server JSON must show language "ms", so the language spinner's position 1 has to
		// load this same list.
		String firstWord = ChatRequestHandler.getGameKeyword(token, "ms").getKeywordlist().getJSONObject(0).getString("word");
		// first the picture folder is a file, so the drawing cannot be written: nothing is offered
		File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppConstant.APP_NAME);
		// On the false pass the picture path is made a plain file, so assertTrue needs
		// createNewFile to succeed; on the true pass the delete leaves the path free.
		for (boolean writable : new boolean[]{false, true}) {
			pictures.getParentFile().mkdirs();
			// Removes the file from the first pass so the second pass finds no file in the way.
			pictures.delete();
			assertTrue(writable || pictures.createNewFile());
			conversation.getView().findViewById(R.id.imageViewDraw).performClick();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((Spinner) dialog.findViewById(R.id.spinnerLanguage)).setSelection(1);
			Spinner words = (Spinner) dialog.findViewById(R.id.spinnerKeyword);
			// The keyword list arrives asynchronously, so waitFor polls until the spinner holds at
			// least one entry and its first one is the server's first word.
			waitFor(() -> words.getCount() > 0 && firstWord.equals(words.getItemAtPosition(0)));
			dialog.findViewById(R.id.buttonOk).performClick();
			idle();
			DrawFragment draw = (DrawFragment) shown(activity);
			View canvas = ((ViewGroup) draw.getView().findViewById(R.id.drawCanvasLayout)).getChildAt(0);
			// One stroke: down at (10,10) at time 0, up at (80,60) ten milliseconds later, giving
			// the canvas content to save.
			canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 80, 60, 0));
			draw.getView().findViewById(R.id.btnDrawDone).performClick();
			idle();
			// When the folder is blocked, no dialog is left showing; when it is writable, the
			// latest dialog is showing, and the loop ends with it open.
			assertEquals(writable, ShadowDialog.getLatestDialog().isShowing());
		}

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the send creates Ben's local chat row asynchronously, so its session id is
		// read only once the row exists.
		waitFor(() -> DBRequestHandler.isUserExistInChatTable(ben[1]));
		int csid = DBRequestHandler.getChatSessionBy(ben[1]).getId();
		// sync keeps running the services the app starts until exactly one message is delivered in
		// this session.
		sync(() -> ChatTest.delivered(csid).size() == 1);
		Message drawing = ChatTest.delivered(csid).get(0);
		assertEquals(Message.MESSAGE_CONTENT_TYPE.DRAWING, drawing.getContentType());
		assertEquals(firstWord, drawing.getDrawKeyword());
		// Reads the message back as Ben and checks that the text, content_type 5, keyword and
		// language "ms" appear together in that order.
		assertTrue(ChatRequestHandler.getMessage(ben[0], csid, 0).toString().contains("\"message\":\""
				+ drawing.getMessage() + "\",\"content_type\":5,\"keyword\":\"" + firstWord + "\",\"language\":\"ms\""));
	}

	/** A narrow phone, with text measured as drawn. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void friendGuessesTheDrawing() throws Exception {
		// Ana exists only on the server; Ben is signed in on this device.
		String[] ana = otherUser("Ana", "F");
		logIn("Ben", "M");
		String me = UserPreferences.getQrCode(context());
		File picture = new File(context().getCacheDir(), "apple.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A blank 20x20 ARGB bitmap written as PNG into the cache directory, to be uploaded as
			// the drawing.
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// This session only serves to upload the media; the message itself goes through chatFrom,
		// whose returned csid is the one checked below.
		int session = ChatRequestHandler.createChatSession(ana[0], "chat", me, 3).getCsid();
		String media = ChatRequestHandler.uploadMedia(ana[0], session, 0L, new String[]{picture.getPath()}).getMedia();
		// The uploaded media reference becomes the text of a DRAWING message whose keyword is
		// "apple".
		int csid = chatFrom(ana, me, media, Message.MESSAGE_CONTENT_TYPE.DRAWING, "apple");
		MainPageActivity activity = mainPage();
		subscribe(activity);
		// Waits until the local database holds that one message before the chat list is opened.
		sync(() -> DBRequestHandler.getMessageList(csid).size() == 1);
		activity.onChatClick();
		idle();
		((android.support.v7.widget.RecyclerView) shown(activity).getView().findViewById(R.id.chatListRecyclerView))
				.getChildAt(0).performClick();
		idle();
		// Tapping the received image in the first conversation row opens the guess screen.
		ChatTest.row(ChatTest.page(activity), 0).findViewById(R.id.ivChatMediaImageYou).performClick();
		idle();
		GuessFragment guess = (GuessFragment) shown(activity);
		ViewGroup letters = (ViewGroup) guess.getView().findViewById(R.id.layoutGuessLetters);
		// Each letter button and the backspace must be fully visible on the 360dp-wide screen.
		for (int i = 0; i < letters.getChildCount(); i++) {
			assertShownWhole(letters.getChildAt(i));
		}
		assertShownWhole(guess.getView().findViewById(R.id.btnGuessBackspace));

		// "ELPPA" uses the same letters in the wrong order, so it exercises the wrong-guess toast.
		tap(guess, "ELPPA");
		assertEquals(context().getString(R.string.guess_wrong), ShadowToast.getTextOfLatestToast());
		tap(guess, "APPLE");
		// A correct guess sends a second message into the same session, so two deliveries are
		// awaited.
		sync(() -> ChatTest.delivered(csid).size() == 2);
		assertEquals(Message.MESSAGE_CONTENT_TYPE.DRAW_GAME_CORRECT_GUESS, ChatTest.delivered(csid).get(1).getContentType());
		assertTrue(ChatRequestHandler.getMessage(ana[0], csid, 0).toString()
				.contains("\"message\":\"" + context().getString(R.string.guess_correct_message, "apple") + "\""));
	}

	/**
	 * Types a word by clicking, for each character, the first visible button whose text is exactly
	 * that letter. Hidden buttons are skipped. A letter with no matching button is skipped without
	 * failing, so a repeated letter such as APPLE's second P needs another visible P button.
	 */
	private static void tap(GuessFragment guess, String letters) {
		ViewGroup buttons = (ViewGroup) guess.getView().findViewById(R.id.layoutGuessLetters);
		for (char letter : letters.toCharArray()) {
			for (int i = 0; i < buttons.getChildCount(); i++) {
				Button button = (Button) buttons.getChildAt(i);
				if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(String.valueOf(letter))) {
					button.performClick();
					break;
				}
			}
		}
		// Runs the main-looper work the clicks posted, so toasts and sends are queued before the
		// caller checks.
		idle();
	}
}
