package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Browser AND SUPERVISOR of the indicated route (folder source).
 *
 * The available data items are: folders and files.
 */
public final class FileBrowser extends List
{
  public String currentPath;	//Route of folder source
  private String rootTitle;	//Title shown at the root location
  private String rootPath;	//First folder entered from the root
  
	public Image folderIcon; 
	public Image fileIcon; 
	public Image backIcon; 
	public Image backOffIcon;
	public Image forwardIcon; 
	public Image forwardOffIcon;
	public Image homeIcon;
	public Image upIcon;
	public Image reloadIcon;

  public FileBrowser( String title, String rutaBase )
  {
    super(title, List.IMPLICIT);

    currentPath = rutaBase;
    rootTitle = title;

    // If one image fails, the remaining icons stay null and their rows show without images.
    loadImages();
    
    this.insert( 0, "Home", homeIcon);
		this.insert( 1, "Up", upIcon);
		this.insert( 2, "Refresh", reloadIcon);
    this.insert(  3, "Back", backOffIcon);
    this.insert(  4, "Forward", forwardOffIcon );
  }
  
  public final void loadImages()
  {
    try
    {
			folderIcon = Image.createImage("/res/folder.png");
			fileIcon = Image.createImage("/res/file.png");
			backIcon = Image.createImage("/res/back.png");
			backOffIcon = Image.createImage("/res/backoff.png");
			forwardIcon = Image.createImage("/res/forward.png");
			forwardOffIcon = Image.createImage("/res/forwardoff.png");
			homeIcon = Image.createImage("/res/home.png");
			upIcon = Image.createImage("/res/up.png");
			reloadIcon = Image.createImage("/res/reload.png");
			System.out.println("images loaded");
    }
    catch(Exception e)
    {
			System.out.println("Error loading imagefolder");
    }
  }
  
  public final void setForwardEnabled( boolean enable )
  {
    if( enable )
    {
    	// Deletes and reinserts row 4 to swap the icon while keeping the row's position.
    	this.delete( 4 );
    	this.insert( 4, "Forward", forwardIcon );
    }
    else
    {
    	this.delete( 4 );
    	this.insert( 4, "Forward", forwardOffIcon );
		}			
  }
		
  public final void setBackEnabled( boolean enable ) //Show button to return to a previous route
  {
	  if( enable )
		{
	   	this.delete( 3 );
	   	this.insert( 3, "Back", backIcon );        
	  }
	  else
	  {
    	this.delete( 3 );
    	this.insert( 3, "Back", backOffIcon );
    }
  }
	
	//lista=["di*folder","fi*file.ext"...]
  public final void showEntries( String[] lista ) throws Exception
  {
  	// Each entry must start with "di*" (folder) or "fi*" (file). Others are skipped. The caller's
  	// array is modified to hold the stripped names.
  	clearEntries();
	  System.out.println("folder.getPath():"+this.currentPath);

    for( int i=0; i<lista.length; i++ ) //Browser and supervisor of directory
    {
    	System.out.println("lista:"+i+":"+lista[i]);
    	if( lista[i].startsWith("di*") )
		{
    		lista[i] = lista[i].substring("di*".length());
  		append(lista[i], folderIcon);
		}
	else if( lista[i].startsWith("fi*") )
	{
	    lista[i] = lista[i].substring("fi*".length());
    		append( lista[i],fileIcon);
	}
    }
  }
  
  public final void clearEntries() {
  		int numElements = size();
		// Always deletes index 5, so later entries shift up into it. With five or fewer rows
		// nothing is removed.
		for( int c=0; c < numElements-5; c++ ) 
			delete(5);
	}
  
  public final void resetToRoot() {
      setTitle(rootTitle);
      currentPath = "";
  }
  
  public final void setPath( String path ) {
	    currentPath = path;
		if (currentPath.equals(""))
		      setTitle(rootTitle);    
		else
		      setTitle(currentPath);
  }
  
  //checks if the current location is the root or is it not, to leave to a folder son or to the ROOT.
  public final void goUp() {
	  // rootPath stays null until a folder is entered from the root.
	  if (currentPath.equals(rootPath)) {//rootPath :location at which the navigation started
		  currentPath = "";
		  setTitle(rootTitle);
	   }
	   else {
		   // Paths end in a backslash. "C:\a\b\" loses its trailing separator, then its last
		   // segment, giving "C:\a\". The path must contain a backslash.
		   currentPath = currentPath.substring(0,currentPath.lastIndexOf('\\'));
		   currentPath = currentPath.substring(0,currentPath.lastIndexOf('\\')+1);
		   setTitle(currentPath);
	   }
  }
  
  //Enter the selected folder
  public final void enterSelected() {
	  int selectedIndex = getSelectedIndex();
	  
	  String tempPath = currentPath;
	  String  selectedName = getString(selectedIndex);
	  // Appends the selected row's text, so this is only meaningful on a folder row.
	  currentPath = currentPath + selectedName + "\\";
	  setTitle(currentPath);
	  if (tempPath.equals(""))	// If it entered to rootPath (only enters to a directory and this is for the first time).
		rootPath = currentPath;
  }

  public final String getSelectedName() {
  		return getString(getSelectedIndex());
  }
}
