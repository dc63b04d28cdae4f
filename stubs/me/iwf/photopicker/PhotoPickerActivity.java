// stubs/: plain stand-in for the PhotoPicker library's picking screen. It shows no photos: the
// result is the one its caller gets when the user backs out (cancelled).
package me.iwf.photopicker;

import android.app.Activity;

public class PhotoPickerActivity extends Activity {
}
