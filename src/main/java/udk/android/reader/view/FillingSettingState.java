package udk.android.reader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

/**
 * A settings panel drawn as a speech bubble (an ArrowBubbleDrawable): its content sits inside the
 * insets and the rounded corners, and the arrow points out of its left side, or its right side
 * when mirrorX.
 */
public class FillingSettingState extends LinearLayout {
	public int cornerRadius;
	public int leftInset;
	public int rightInset;
	public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FillingSettingState(Context context, boolean mirrorX) {
		super(context);
		final float density = context.getResources().getDisplayMetrics().density;
		cornerRadius = Math.round(6 * density);
		// the arrow takes two radii out of its side
		leftInset = mirrorX ? 0 : cornerRadius * 2;
		rightInset = mirrorX ? cornerRadius * 2 : 0;
		fillPaint.setColor(Color.WHITE);
		shadowPaint.setColor(0x40000000);
		setOrientation(VERTICAL);
		setPadding(leftInset + cornerRadius * 2, cornerRadius * 2, rightInset + cornerRadius * 2, cornerRadius * 3);
		setBackground(new ArrowBubbleDrawable(this, this, mirrorX));
	}
}
