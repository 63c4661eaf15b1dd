/*
 * Shortens a TextView's text to a given number of lines, appends a clickable label, and on a click
 * either shortens the text again or opens a details dialog. doResizeTextView waits for the next
 * layout pass so line offsets exist, rewrites the text, then hands it to
 * addClickablePartTextViewResizable, which wraps the label in a MySpannable whose click calls
 * doResizeTextView with two lines or calls showPopup. The popup reads the release, genre,
 * duration, image URL, story and artist fields, so their setters must run before the click.
 * isViewMore, durationText and staticContext are static and shared by every instance; MySpannable
 * takes its colour from staticContext.
 */
package com.home.tvod.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.BaseInputConnection;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.bumptech.glide.Glide;
import com.home.tvod.R;

import java.util.regex.Pattern;

public class ContentDetailsResizableCustomView {

	public Context context;
	/**
	 * Static and shared: once any view has been cut it stays true, and from then on text is left
	 * whole only when it is strictly shorter than maxLine lines.
	 */
	public static boolean isViewMore = false;
	/**
	 * Holds the duration formatted by the latest showPopup call; it is displayed only when that
	 * call's duration passes the emptiness checks.
	 */
	public static String durationText = "";
	String[] word;
	/**
	 * Popup data, read by the span's click handler through the getters; duratin is written by
	 * setDuratin and read by getDuration.
	 */
	private String story, artistName, release, gen, duratin, imageurl;

	/**
	 * Assigned by the constructor; a MySpannable drawn before any instance exists would have no
	 * context to take its colour from.
	 */
	public static Context staticContext;

	/**
	 * Draws in primaryColor with underlining chosen by the flag; its own onClick does nothing, so
	 * click behaviour comes from anonymous subclasses such as the one in
	 * addClickablePartTextViewResizable.
	 */
	public static class MySpannable extends ClickableSpan {

		private boolean isUnderline = false;

		/**
		 * Constructor
		 */
		public MySpannable(boolean isUnderline) {
			this.isUnderline = isUnderline;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(isUnderline);
			ds.setColor(staticContext.getResources().getColor(R.color.primaryColor));
		}

		@Override
		public void onClick(View widget) {
		}

	}

	/**
	 * Keeps the caller's context for inflating the popup and reading language text, and stores the
	 * application context in the shared static field.
	 */
	public ContentDetailsResizableCustomView(Context context) {

		this.context = context;
		this.staticContext = context.getApplicationContext();
	}

	public void doResizeTextView(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

		// The current text is saved as the tag only when no tag exists yet, so a repeat call keeps
		// the first text.
		if (tv.getTag() == null) {
			tv.setTag(tv.getText());
		}
		ViewTreeObserver vto = tv.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {

				ViewTreeObserver obs = tv.getViewTreeObserver();

				// The listener removes itself on its first callback, so each call rewrites the
				// text once; otherwise the relayout that setText causes would run the rewrite
				// again and again.
				obs.removeGlobalOnLayoutListener(this);

				// For zero lines only the first line is kept, with room made for the label: a
				// first line ending at offset 40 and a 9-character label keep characters 0 to 31,
				// then a space and the label; Math.max stops a short line from giving a negative
				// end.
				if (maxLine == 0) {
					int lineEndIndex = tv.getLayout().getLineEnd(0);
					String text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() + 1)) + " " + expandText;
					tv.setText(text);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					// The text is parsed as HTML before the label is searched for and spanned, so
					// the span offsets refer to the rendered string.
					tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText, viewMore), TextView.BufferType.SPANNABLE);
				} else if (tv.getLineCount() <= maxLine && isViewMore == false || tv.getLineCount() < maxLine) {
					tv.setText(tv.getText());

				} else {
					isViewMore = true;
					// Reaching this block already means the line count is at least maxLine, so the
					// inner else runs only for a negative maxLine.
					if (maxLine > 0 && tv.getLineCount() >= maxLine) {
						try {
							int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
							Log.v("lineEndIndex", "" + lineEndIndex);
							// For example, with maxLine 3, the third line ending at 120 and an
							// 8-character label, characters 0 to 108 are kept, trimmed, then
							// followed by "..." and the label.
							// Lines too short to make room for the label are kept whole.
							int cutIndex = lineEndIndex - expandText.length() - 4;
							String text = tv.getText().subSequence(0, cutIndex > 0 ? cutIndex : lineEndIndex).toString().trim() + "..." + expandText;
							tv.setText(text);
							tv.setMovementMethod(LinkMovementMethod.getInstance());
							tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, 3, expandText, viewMore), TextView.BufferType.SPANNABLE);

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {

						try {
							// For a negative maxLine, the whole laid-out text is kept and every
							// literal "..." becomes a space before the label is appended;
							// Pattern.quote keeps the dots from matching any character.
							int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
							String text = (tv.getText().subSequence(0, lineEndIndex)) + " " + expandText;
							String elipsisText = Pattern.quote("...");
							if (text.contains("...")) {
								text = text.replaceAll(elipsisText, " ");
							}
							tv.setText(text);
							tv.setMovementMethod(LinkMovementMethod.getInstance());
							tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText, viewMore), TextView.BufferType.SPANNABLE);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}
			}
		});

	}

	/**
	 * Spans only the first occurrence of the label, found by indexOf; if the rendered text lacks
	 * the label, an unstyled copy is returned. A click opens the popup when viewMore is true;
	 * otherwise it cuts the view to two lines with the localized VIEW_MORE label (default "View
	 * All") and viewMore true, so the next click opens the popup.
	 */
	private SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv, final int maxLine, final String spanableText, final boolean viewMore) {
		String str = strSpanned.toString();
		SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

		if (str.contains(spanableText)) {
			ssb.setSpan(new MySpannable(true) {
				@Override
				public void onClick(View widget) {
					if (viewMore) {
						showPopup(context, getReleasedate(), getGen(), getDuration(), getImageurl(), getStory(), getArtistName());
					} else {

						doResizeTextView(tv, 2, LanguagePreference.getLanguagePreference(context).getTextofLanguage("VIEW_MORE", "View All"), true);
					}
				}
			}, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

		}
		return ssb;

	}

	/**
	 * Builds and shows a dialog each time it is called; a stored TV-layout preference of 1 selects
	 * the TV layout, and both layouts must contain every id looked up below.
	 */
	public static void showPopup(Context context, String release, String gen, String duration, String imageurl, String story1, String artistName) {
		// Using a LayoutInflater to inflate our custom view
		LayoutInflater mInflater = LayoutInflater.from(context);
		View alertView;
		if (PreferenceManager.getPreferenceManager(context).getTvlayoutFromPref() == 1) {
			alertView = mInflater.inflate(R.layout.custom_download_dialog_tv, null);
		} else {
			alertView = mInflater.inflate(R.layout.custom_download_dialog, null);
		}
		AlertDialog.Builder adb = new AlertDialog.Builder(context);

		adb.setView(alertView);

		ImageView close_img = (ImageView) alertView.findViewById(R.id.close_img);
		ImageView castImage = (ImageView) alertView.findViewById(R.id.Cast_iv);
		TextView descriptionTv = (TextView) alertView.findViewById(R.id.description);
		TextView castTitle = (TextView) alertView.findViewById(R.id.cast_title);
		TextView artist_name = (TextView) alertView.findViewById(R.id.artist_name_popup);
		TextView releaseYear = (TextView) alertView.findViewById(R.id.releaseyear);
		TextView genre = (TextView) alertView.findViewById(R.id.gen);
		TextView actorname = (TextView) alertView.findViewById(R.id.actorname);
		TextView video_duration = (TextView) alertView.findViewById(R.id.video_duration);
		View line1 = (View) alertView.findViewById(R.id.line1);
		View line2 = (View) alertView.findViewById(R.id.line2);

		RelativeLayout detail_layout = (RelativeLayout) alertView.findViewById(R.id.detail_layout);

		final ScrollView scrollView = (ScrollView) alertView.findViewById(R.id.scrollView);

		// Creating and Building the Dialog
		AlertDialog alertDialogadd = adb.create();
		// The transparent window background leaves only the inflated layout visible.
		alertDialogadd.getWindow().setBackgroundDrawableResource(R.color.transparent);
		alertDialogadd.setCancelable(true);

		// The story is rendered as HTML, with flags 0 selecting legacy mode.
		descriptionTv.setText(HtmlCompat.fromHtml(story1, 0));
		FontUtls.loadFont(context, context.getResources().getString(R.string.regular_fonts), descriptionTv);

		artist_name.setText(artistName);
		FontUtls.loadFont(context, context.getResources().getString(R.string.semibold_fonts), artist_name);


		FontUtls.loadFont(context, context.getResources().getString(R.string.light_fonts), releaseYear);
		FontUtls.loadFont(context, context.getResources().getString(R.string.light_fonts), genre);
		FontUtls.loadFont(context, context.getResources().getString(R.string.light_fonts), video_duration);

		line1.setVisibility(View.VISIBLE);
		line2.setVisibility(View.VISIBLE);

		// The duration is formatted into durationText only when it is not "null", empty or a
		// single space.
		if (!duration.equals("null") && !duration.equals("") && !duration.equals(" ")) {
			Util.getVideoDurationInt(duration, Util.DURATION.TOTAL_SEC);

			durationText = Util.formatVideoDuration(duration, Util.DURATION_FORMAT.STANDARD);
		}

		// A usable release string is cut to its first four characters, which are then shown as the
		// year.
		if (!release.equals("null") && !release.equals("") && !release.equals(" ")) {
			release = release.substring(0, 4);
		}


		// The year is hidden when the release is empty, a single space, or "null" after trimming;
		// genre and duration below follow the same rule.
		if (release.equals("") || release.equals(" ") || release.trim().equals("null") || release == null) {
			releaseYear.setVisibility(View.GONE);
		} else {
			releaseYear.setVisibility(View.VISIBLE);
			releaseYear.setText(release);
			FontUtls.loadFont(context, context.getResources().getString(R.string.light_fonts), releaseYear);
		}

		if (gen.equals("") || gen.equals(" ") || gen.trim().equals("null") || gen == null) {
			genre.setVisibility(View.GONE);
		} else {
			genre.setVisibility(View.VISIBLE);
			genre.setText(gen);
			FontUtls.loadFont(context, context.getResources().getString(R.string.light_fonts), genre);
		}

		if ((duration.equals("") || duration.equals(" ") || duration.trim().equals("null") || duration == null)) {
			video_duration.setVisibility(View.GONE);
		} else {
			video_duration.setVisibility(View.VISIBLE);
			video_duration.setText(durationText);
			FontUtls.loadFont(context, context.getResources().getString(R.string.light_fonts), video_duration);
		}

		// Separator rules: with all three of release, genre and duration present, both lines show;
		// with exactly two present, one line is hidden (line2 when duration is missing, line1
		// otherwise); with one present, both lines are hidden; with none, the whole detail block
		// is hidden as well.
		if ((!release.equals("") && !release.equals(" ") && !release.equals("null"))) {
			if (!(gen.equals("") || gen.equals(" ") || gen.equals("null"))) {
				if ((duration.equals("") || duration.equals(" ") || duration.equals("null"))) {
					line2.setVisibility(View.GONE);
				}
			} else if (!(duration.equals("") || duration.equals(" ") || duration.equals("null"))) {
				line1.setVisibility(View.GONE);
			} else {
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
			}
		} else if (!(gen.equals("") || gen.equals(" ") || gen.equals("null"))) {
			if (!(duration.equals("") || duration.equals(" ") || duration.equals("null"))) {
				line1.setVisibility(View.GONE);
			} else {
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
			}
		} else if (!(duration.equals("") || duration.equals(" ") || duration.equals("null"))) {
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		} else {
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			detail_layout.setVisibility(View.GONE);
		}


		// The close button takes the first focus, so a remote can dismiss the dialog straight
		// away.
		close_img.requestFocus();

		// An empty URL loads the no_image drawable; otherwise the URL is loaded with no_image as
		// its placeholder.
		if (imageurl.trim().length() == 0) {
			Glide.with(context).load(R.drawable.no_image).into(castImage);
		} else {
			Glide.with(context).load(imageurl).placeholder(R.drawable.no_image).into(castImage);
		}


		close_img.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {

				// On every focus change, gain or loss, if the text fits without scrolling, the
				// close button becomes its own down target and an up key-down is sent through an
				// input connection.
				if (!canScroll(scrollView)) {
					close_img.setNextFocusDownId(R.id.close_img);
					BaseInputConnection baseInputConnection = new BaseInputConnection(view, true);
					baseInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
				}

				// The close icon is tinted primaryColor while focused and defaultTextColor
				// otherwise.
				if (b) {
					// on focus
					close_img.setColorFilter(ContextCompat.getColor(context, R.color.primaryColor), PorterDuff.Mode.SRC_IN);
				} else {
					// out of focus
					close_img.setColorFilter(ContextCompat.getColor(context, R.color.defaultTextColor), PorterDuff.Mode.SRC_IN);
				}
			}
		});
		// The scrollbar stays visible instead of fading out.
		scrollView.setScrollbarFadingEnabled(false);
		close_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				alertDialogadd.dismiss();
			}
		});

		alertDialogadd.show();
	}

	public String getStory() {
		return story;
	}

	public void setStory(String story) {
		this.story = story;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setReleasedate(String release) {
		this.release = release;
	}

	public String getReleasedate() {
		return release;

	}

	public void setGen(String gen) {
		this.gen = gen;
	}

	public String getGen() {
		return gen;

	}

	public void setDuratin(String duratin) {
		this.duratin = duratin;
	}

	public String getDuration() {
		return duratin;

	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	/**
	 * True when the first child is taller than the space inside the padding: a 400-pixel view with
	 * padding 10 and 10 and a 390-pixel child gives 400 < 410, so it can scroll; with no child,
	 * false.
	 */
	private static boolean canScroll(ScrollView scrollView) {
		View child = scrollView.getChildAt(0);
		if (child != null) {
			int childHeight = child.getHeight();
			return scrollView.getHeight() < childHeight + scrollView.getPaddingTop() + scrollView.getPaddingBottom();
		}
		return false;
	}

}
