/*
 * RadioGroup subclass with only the constructor that layout inflation uses, so it can appear in
 * XML and acts as a plain RadioGroup.
 */
package object.p2pipcam.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/** RadioGroup for layouts (SettingOpenLockActivity keeps a field of this type, unused). */
public class myRadioGroup extends RadioGroup {
	public myRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
