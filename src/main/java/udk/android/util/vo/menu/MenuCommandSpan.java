/*
 * Builds one clickable text from a list of menu commands, in which each enabled command's label
 * carries a span that runs the command's action when tapped and draws itself without underline in
 * one of two colors, chosen by its selected flag.
 */
package udk.android.util.vo.menu;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import java.util.ArrayList;

import menu.MenuCommand;

public class MenuCommandSpan extends URLSpan {

	public MenuCommand command;
	
	public int selectedColor;
	public int normalColor;

	// whether to draw in the selected color
	public boolean selected;

	/**
	 * n is the normal color and s the selected color; the URL is empty because onClick is
	 * overridden and never opens it.
	 */
	public MenuCommandSpan(MenuCommand command, int n, int s) {
		super("");
		this.command = command;
		this.selectedColor = s;
		this.normalColor = n;
		
		this.selected = false;
	}

	@Override
	public final void onClick(View widget) {
		command.action.run();
	}
	
	@Override
    public final void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
		if (selected) {
			ds.setColor(this.selectedColor);	
		} else {
			ds.setColor(this.normalColor);	
		}
    }

	/**
	 * Disabled commands are skipped; a separator follows each label and the trailing one is cut,
	 * so labels "A" and "B" with " | " give "A | B". With no enabled command the result is empty,
	 * and the exclusive span flags keep each span from growing over the appended separator.
	 */
	public static CharSequence buildLinkText(ArrayList<MenuCommand> commands, String seperatorFormat, int n, int s) {
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

		for(int m=0;m<commands.size();m++){
			MenuCommand command = commands.get(m);
			
			if(!command.isEnabled()){
				continue;
			}
			
			String text = command.text;

			int startIndex = spannableStringBuilder.length();
			int stopIndex = startIndex + text.length();

			spannableStringBuilder.append(text);
			spannableStringBuilder.setSpan(
					new MenuCommandSpan(command, n, s),
					startIndex,
					stopIndex,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableStringBuilder.append(seperatorFormat);
		}
		if (spannableStringBuilder.length() == 0) {
			return spannableStringBuilder;
		}
		return spannableStringBuilder.subSequence(0, spannableStringBuilder.length()-seperatorFormat.length());
	}
}
