/* Stand-in for the material-chips library's ChipInterface (not served): what a chip shows. */
package com.pchmn.materialchips.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public interface ChipInterface {
    Object getId();

    Uri getAvatarUri();

    Drawable getAvatarDrawable();

    String getAvatarUrl();

    String getLabel();

    String getInfo();
}
