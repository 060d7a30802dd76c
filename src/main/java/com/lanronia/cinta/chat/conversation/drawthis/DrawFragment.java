/*
 * Shows the keyword to draw and a white canvas where each finger stroke is kept as a black path.
 * Done renders the canvas to a file, stores the result for ConversationFragment when the file
 * exists, and always pops back to the previous screen.
 */
package com.lanronia.cinta.chat.conversation.drawthis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.content.DrawObject;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Canvas for the drawing game. Done saves the drawing and leaves its path, keyword, language key
 * and friend in the preferences, where ConversationFragment picks it up and sends it as a DRAWING.
 */
public class DrawFragment extends FcsFragment {

	private String keyword;
	private String language;
	private String friendUid;
	private DrawingView drawingView;

	/**
	 * Returns the base type. The three values travel as arguments, so they survive the fragment
	 * being recreated.
	 */
	public static FcsFragment newInstance(String keyword, String language, String friendUid) {
		DrawFragment fragment = new DrawFragment();
		Bundle args = new Bundle();
		args.putString("keyword", keyword);
		args.putString("language", language);
		args.putString("friendUid", friendUid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must be non-null, so the fragment has to be created through newInstance.
		keyword = getArguments().getString("keyword");
		language = getArguments().getString("language");
		friendUid = getArguments().getString("friendUid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_draw, container, false);
		((TextView) view.findViewById(R.id.tvDrawKeyword)).setText(getString(R.string.draw_this, keyword));
		// The canvas is built in code and added to the frame from the layout. Strokes live only in
		// this view.
		drawingView = new DrawingView(ownerActivity);
		((FrameLayout) view.findViewById(R.id.drawCanvasLayout)).addView(drawingView);
		((Button) view.findViewById(R.id.btnDrawDone)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDrawing();
			}
		});
		return view;
	}

	private void saveDrawing() {
		// saveImageToDevice renders the drawing view to the file that it returns.
		File file = ViewUtils.saveImageToDevice(ownerActivity, drawingView);
		log("saveDrawing " + file.getAbsolutePath());
		// A drawing that could not be written is not offered for sending.
		if (file.exists())
			UserPreferences.setDrawnImageKeywordPath(ownerActivity, keyword, file.getAbsolutePath(),
					TaskUtils.getKeyFromLanguage(language), friendUid);
		// The screen is popped whether or not the file was saved, which returns to the screen
		// below.
		ViewUtils.popBackStack(ownerActivity);
	}

	/**
	 * Each touch from down to up is one stroke, kept as a DrawObject.
	 */
	static class DrawingView extends View {
		/**
		 * Strokes are kept in the order they were drawn, and onDraw paints them in that order, so
		 * later strokes cover earlier ones.
		 */
		private List<DrawObject> strokes = new ArrayList<>();

		DrawingView(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
				// Each touch-down starts a new stroke with its own paint: black, 8 pixels wide,
				// with round joins and caps.
				case MotionEvent.ACTION_DOWN:
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setColor(Color.BLACK);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeJoin(Paint.Join.ROUND);
					paint.setStrokeCap(Paint.Cap.ROUND);
					paint.setStrokeWidth(8f);
					Path path = new Path();
					path.moveTo(event.getX(), event.getY());
					strokes.add(new DrawObject(path, paint, null));
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					// Moves and the final up extend the last stroke. This needs an earlier DOWN,
					// so the list is not empty.
					strokes.get(strokes.size() - 1).path.lineTo(event.getX(), event.getY());
					break;
				default:
					// Other actions, such as cancel or extra pointers, are not consumed and cause
					// no redraw.
					return false;
			}
			// invalidate makes onDraw repaint every stroke with the new segment included.
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			for (DrawObject stroke : strokes) {
				canvas.drawPath(stroke.path, stroke.paint);
			}
		}
	}
}
