/**
 * Holds one audio clip's bytes with read and mark positions starting at zero, and maps its format
 * code to a MIME type.
 */
class AudioFile
{
	public int format;
	public int readPos,markPos;
	public byte data[];
	
	public AudioFile( int nFormat, byte nData[] )
	{
		format = nFormat;
		readPos = 0;
		markPos = 0;
		data = nData;
	}
	
	public String mimeType()
	{
		switch ( format )
		{
			case 1:  return "audio/midi";
			case 2:  return "audio/x-wav";
			case 3:  return "audio/amr";
		}
		// Any code other than 1, 2 or 3 is logged here and returns null, so callers must handle a
		// null type.
		GameCanvas.errorLog += "Unknown file format " + format + " for file.";
		return null;
	}
}
