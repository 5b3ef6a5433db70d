import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Filter for the file chooser: folders and files with one of the given extensions, in any case.
 */
class Mycho extends FileFilter
{
FileNameExtensionFilter filt;

public Mycho(String[] ext, String descr)
	{
	filt = new FileNameExtensionFilter(descr, ext);
	}

public boolean accept(File f)
	{
	return filt.accept(f);
	}

public String getDescription()
	{
	return filt.getDescription();
	}
}
