/*
 * Subclasses the support library FileProvider without adding any behavior.
 */
package wolf.wallpaper.queruhd;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider
{
}
