/*
 * Runs a letter-puzzle guess of a drawing: onCreateView loads the picture, builds one button per
 * answer letter plus random extras, and wires a backspace button. Each letter tap hides its button
 * and appends to the guess list; backspace pops the last entry and shows its button again.
 * showGuess runs after every change and once at the end of onCreateView. It redraws the answer
 * line and, once the guess is as long as the answer, either sends the success message and leaves
 * the screen or puts every letter back.
 */
package com.lanronia.cinta.chat.conversation.drawthis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.content.GuessObject;
import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.proportionalimageviewer.FcsImageLoader;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Shows a friend's drawing with the letters of its word and a few others, shuffled. Filling all
 * places checks the guess: a correct one is sent to the chat as DRAW_GAME_CORRECT_GUESS (after the
 * send check), a wrong one is refused and the letters come back.
 */
public class GuessFragment extends FcsFragment {

	/**
	 * Pool for the random extra letters; upper case only, like the upper-cased answer.
	 */
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final int EXTRA_LETTERS = 4;

	private String language;
	private String keyword;
	private String imageUrl;
	private int csid;
	private String answer;
	/**
	 * Letters placed so far, in tap order; each entry keeps its button so the button can be shown
	 * again on backspace or after a wrong guess.
	 */
	private List<GuessObject> guess = new ArrayList<>();
	private TextView tvGuessAnswer;

	public static FcsFragment newInstance(String language, String keyword, String imageUrl, int csid) {
		GuessFragment fragment = new GuessFragment();
		Bundle args = new Bundle();
		args.putString("language", language);
		args.putString("keyword", keyword);
		args.putString("imageUrl", imageUrl);
		args.putInt("csid", csid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		language = getArguments().getString("language");
		keyword = getArguments().getString("keyword");
		imageUrl = getArguments().getString("imageUrl");
		csid = getArguments().getInt("csid");
		// Spaces are dropped and letters upper-cased with a fixed locale, so the comparison does
		// not depend on the device language: "ice cream" becomes "ICECREAM", eight places.
		answer = keyword.replace(" ", "").toUpperCase(Locale.US);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guess, container, false);
		new FcsImageLoader().displayImage(ownerActivity, imageUrl, (ImageView) view.findViewById(R.id.ivGuessDrawing));
		tvGuessAnswer = (TextView) view.findViewById(R.id.tvGuessAnswer);
		GridLayout letterLayout = (GridLayout) view.findViewById(R.id.layoutGuessLetters);
		List<Character> letters = new ArrayList<>();
		Random random = new Random();
		for (char c : answer.toCharArray()) {
			letters.add(c);
		}
		// Extras are drawn with replacement and may repeat answer letters; for "CAT" the grid gets
		// 3 + 4 = 7 buttons.
		for (int i = 0; i < EXTRA_LETTERS; i++) {
			letters.add(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
		}
		Collections.shuffle(letters);
		// six letters of a finger's width to a row fit a narrow phone
		int width = (int) (48 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < letters.size(); i++) {
			final Button button = new Button(ownerActivity);
			final char letter = letters.get(i);
			final int position = i;
			button.setText(String.valueOf(letter));
			// TextView and View each keep their own minimum width, so both are set; 48 dp is 96 px
			// at density 2.
			button.setMinWidth(width);
			button.setMinimumWidth(width);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// INVISIBLE rather than GONE keeps the button's grid cell so the other buttons
					// do not shift, and an invisible button takes no further taps.
					button.setVisibility(View.INVISIBLE);
					guess.add(new GuessObject(letter, button, position));
					showGuess();
				}
			});
			letterLayout.addView(button);
		}
		view.findViewById(R.id.btnGuessBackspace).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!guess.isEmpty()) {
					// Only the most recent letter is undone, and its button reappears in its own
					// cell.
					guess.remove(guess.size() - 1).getButton().setVisibility(View.VISIBLE);
					showGuess();
				}
			}
		});
		showGuess();
		return view;
	}

	private void showGuess() {
		StringBuilder text = new StringBuilder();
		for (GuessObject guessObject : guess) {
			text.append(guessObject.getChar());
		}
		String guessed = text.toString();
		// Pads with one underscore per empty place: for answer "CAT" with "C" placed the line
		// shows "C__".
		for (int i = guess.size(); i < answer.length(); i++) {
			text.append('_');
		}
		tvGuessAnswer.setText(text);
		// Nothing is checked until every place is filled; with an empty answer the first call
		// already counts as filled and correct.
		if (guess.size() < answer.length()) {
			return;
		}
		if (guessed.equals(answer)) {
			// the send check of every chat message; the friend's gender is not known here
			if (!TaskUtils.canSendMessage(ownerActivity, "")) {
				// If the send check fails, nothing is sent and the filled guess stays as shown.
				return;
			}
			// The chat text is the formatted string resource with the keyword; the keyword,
			// language and the DRAW_GAME_CORRECT_GUESS type are passed along with csid.
			TaskUtils.sendMediaContent(ownerActivity, csid, getString(R.string.guess_correct_message, keyword),
					keyword, language, Message.MESSAGE_CONTENT_TYPE.DRAW_GAME_CORRECT_GUESS);
			Toast.makeText(ownerActivity, R.string.guess_correct, Toast.LENGTH_LONG).show();
			ViewUtils.popBackStack(ownerActivity);
		} else {
			Toast.makeText(ownerActivity, R.string.guess_wrong, Toast.LENGTH_LONG).show();
			// Every placed button is shown again before the list is cleared, so all letters are
			// back for the next try.
			for (GuessObject guessObject : guess) {
				guessObject.getButton().setVisibility(View.VISIBLE);
			}
			guess.clear();
			// Overwrites the line set above with one underscore per placed letter: a wrong "ACT"
			// for "CAT" shows "___".
			tvGuessAnswer.setText(guessed.replaceAll(".", "_"));
		}
	}
}
