package com.online;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads the backgrounds server's index: a text file with one thumbnail address per line.
 */
public class URLsearch
{
	/** The system property that holds the index address; by default it is on this machine. */
	public static final String INDEX_PROPERTY = "backgrounds.index";
	public static final String DEFAULT_INDEX = "http://localhost:8080/index.txt";

	/**
	 * Returns the thumbnail addresses in the index's order, as absolute URLs: a relative line is
	 * resolved against the index's own address. Blank lines are skipped. An index that can't be
	 * read gives the addresses read so far, possibly none.
	 */
	public String[] getThumbnailUrls()
	{
		ArrayList<String> urls = new ArrayList<String>();
		try
		{
			URL index = new URL(System.getProperty(INDEX_PROPERTY, DEFAULT_INDEX));
			BufferedReader in = new BufferedReader(new InputStreamReader(index.openStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null)
			{
				if (line.trim().length() > 0)
				{
					urls.add(new URL(index, line.trim()).toString());
				}
			}
			in.close();
		}
		catch (IOException e)
		{
			Log.e("URLsearch", "index not read: " + e);
		}
		return urls.toArray(new String[urls.size()]);
	}
}
