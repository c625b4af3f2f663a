/*
 * Serves files bundled in the app's assets through a content provider, using the URI path without
 * its leading slash as the asset name. openAssetFile and openTypedAssetFile both open the asset
 * with AssetManager.openFd and turn any IOException into a FileNotFoundException with a localized
 * message. query opens the asset only to read its length and returns a one-row cursor. Every URI
 * is reported as image/jpeg, and writes return 0 or null. onCreate must run first, since it sets
 * the AssetManager that all the readers share.
 */
package wolf.wallpaper.queruhd;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider
{
	/**
	 * Set in onCreate and used by every open and query call.
	 */
	private AssetManager assetManager;

	/**
	 * Formats the unable_to_open_file string resource with the URI, through the application
	 * instance.
	 */
	private static String buildErrorMessage (Uri uri)
	{
		return AndromoApplication.getInstance().getString (R.string.unable_to_open_file, uri);
	}

	@Override
	public int delete (Uri uri, String selection, String[] selectionArgs)
	{
		return 0; //this provider doesn't support this method
	}

	@Override
	public String getType (Uri uri)
	{
		// Fixed for every URI, whatever the asset actually holds.
		return "image/jpeg";
	}

	@Override
	public Uri insert (Uri uri, ContentValues values)
	{
		return null; //this provider doesn't support this method
	}

	@Override
	public boolean onCreate ()
	{
		assetManager = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile (Uri uri, String mode) throws FileNotFoundException
	{
		// Example: path "/walls/a.jpg" gives asset name "walls/a.jpg".
		String fileName = uri.getPath().substring (1);
		if (fileName==null)
			throw new FileNotFoundException (buildErrorMessage (uri));

		try
		{
			// openFd raises IOException for an asset that is absent or stored compressed in the
			// package.
			return assetManager.openFd (fileName);
		}
		catch (IOException e)
		{
			throw new FileNotFoundException (buildErrorMessage (uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile (Uri uri, String mode)
	{
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile (Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException
	{
		String fileName = uri.getPath().substring (1);
		if (fileName==null)
			throw new FileNotFoundException (buildErrorMessage (uri));

		try
		{
			return assetManager.openFd (fileName);
		}
		catch (IOException e)
		{
			throw new FileNotFoundException (buildErrorMessage (uri));
		}
	}

	@Override
	public Cursor query (Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// Zero doubles as unknown, so a missing asset and an empty one both get the shorter column
		// set.
		long fileSize = 0;

		String fileName = uri.getPath().substring (1);
		if (fileName!=null)
		{
			try
			{
				AssetFileDescriptor afd = assetManager.openFd (fileName);
				if (afd!=null)
				{
					fileSize = afd.getLength();
					try
					{
						// The descriptor is opened only to read its length, so it is closed
						// straight away.
						afd.close();
					}
					catch (IOException e)
					{
						//ignored
					}
				}
			}
			catch (IOException e)
			{
				//asset not found; the size stays 0
			}
		}

		//the _size column is only reported when a size is known
		String[] columns = fileSize==0 ? new String[] { "_display_name", "mime_type", "_data" } : new String[] { "_display_name", "_size", "mime_type", "_data" };

		MatrixCursor result = new MatrixCursor (columns);
		// Values follow the column order chosen above; display name and _data both hold the last
		// path segment, such as "a.jpg".
		result.addRow (fileSize==0 ? new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() } : new Object[] { uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment() });
		return result;
	}

	@Override
	public int update (Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0; //this provider doesn't support this method
	}
}
