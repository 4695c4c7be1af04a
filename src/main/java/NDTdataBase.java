import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import sun.io.ByteToCharConverter;
import sun.io.CharToByteConverter;
import sun.io.ConversionBufferFullException;
import sun.io.MalformedInputException;
import sun.io.UnknownCharacterException;

/************************************************************
 * 
 * A simple flat file data base. Each entry is one line of
 * tab separated columns, stored in the given character set.
 */

public class NDTdataBase 
{
	/**
	 * Column separator written between fields; the readers split lines on it.
	 */
	public final static char tab = (char) 9;
	public static char nl = (char) 10;
	/**
	 * cr is static and every constructor resets it to the first char of line.separator, so all
	 * instances share it: 13 where the separator is \r\n, 10 where it is \n. It ends each saved
	 * record and is the byte linesInFile counts.
	 */
	public static char cr = (char) 13;
	public FileInputStream fri = null;
	public FileOutputStream fwo = null;
	private String fileName = "";
	/**
	 * Charset name given to the sun.io converters on every read and write.
	 */
	private String codeBase = "UTF-8";     // 'Cp1251' is a windows character set
	/**
	 * .ndb holds the entries; .tdb is a scratch copy used while save and delete rewrite the .ndb
	 * file.
	 */
	private String ext = ".ndb";
	private String tmp = ".tdb";
	/**
	 * Returned by search and refilled by save and delete, so every call overwrites the array a
	 * caller got earlier.
	 */
	String[] allText;
	String[] searchText;
	private int pos[];
	private int fields = 1;
	/**
	 * Longest line in bytes the readers can hold; the line buffers have this size and are not
	 * grown. It is also the block size for the .tdb copy.
	 */
	private int maxLength = 512;
	/**
	 * Every read loop runs this many times, so it must equal the number of lines in the file. open
	 * sets it; save and delete keep it up.
	 */
	public int numberOfEntries=0;
	/**
	 * Result of the last search.
	 */
	public boolean found=false;
	
	/** The constructor takes the arguments:
	 *  sFile a path-name to the file without extension, and 
	 *        fields is the number of columns
	 */
	public NDTdataBase( String sFile, int fields1)
	{
		this.fileName = sFile;
		this.fields = fields1;
		// sTxt arrays passed to save and delete must have at least fields entries.
		allText = new String[fields];
		String sep  = System.getProperty("line.separator");
		// Overwrites the shared static cr for every instance.
		cr = sep.toCharArray()[0];		
	}
	
	public NDTdataBase( String sFile, int fields1, String codb)
	{
		this.fileName = sFile;
		this.fields = fields1;
		this.codeBase = codb;
		allText = new String[fields];
		String sep  = System.getProperty("line.separator");
		cr = sep.toCharArray()[0];		
	}
	
	public NDTdataBase( String sFile, int fields1, String codb, int iLen)
	{
		this.fileName = sFile;
		this.fields = fields1;
		this.codeBase = codb;
		this.maxLength = iLen;
		allText = new String[fields];
		String sep  = System.getProperty("line.separator");
		cr = sep.toCharArray()[0];		
	}
	
	/**
	 * Creates the file if absent (append mode leaves an existing file as it is), then sets
	 * numberOfEntries by counting cr bytes. Returns false when the file cannot be opened.
	 */
	public boolean open()
	{
	    int iBytes=0;
	    try {
	    	this.fwo = new FileOutputStream(this.fileName+this.ext, true);
	    	this.fwo.close();
	    } catch(IOException io) {}
	    try {
	    	this.fri = new FileInputStream(this.fileName+this.ext);
	    } catch(FileNotFoundException fog) { return false; }
	    try {
	    	iBytes = this.fri.available();
	    } catch(IOException io1) {}
        if( iBytes > 0 )
        	this.numberOfEntries = this.linesInFile(iBytes);
        else
        	this.numberOfEntries = 0;
	    try {
	    	this.fri.close();
	    } catch(IOException io) {}		
	    return true;
	}
	
	/**
	 * Reads iLen bytes from fri at its current position and counts those equal to cr. fri must be
	 * open. A last line without a cr is not counted.
	 */
	public int linesInFile( int iLen )
	{
	    byte a = 10;
	    int  h = 0;
	    int  count = 0;
	    try {
	            for (int i = 0; i < iLen; i++) {
	                a = (byte)this.fri.read();
	                // A negative byte widens to a char above 0xFF00, so it never equals cr.
	                h = (char)a;
	                if ( h == this.cr ) count++;
	            }
	    } catch (IOException io) {}
	    return count;
	}

	/** The search convenience method takes the arguments:
	 *  searchTxt is an array of values for the n columns, and 
	 *        pos is an array of the column positions to match
	 */
	public String [] search( String[] sTxt )
	{
		// Matches on column 0 only and returns the first matching entry.
		int iRxt[] = new int[1];
			iRxt[0] = 0;
		return this.search( sTxt, iRxt, 1 );
	}
	
	/**
	 * Returns the first entry matching every column listed in iRxt.
	 */
	public String [] search( String[] sTxt, int iRxt[])
	{
		return this.search( sTxt, iRxt, 1 );
	}	
	
	/** The search method takes the arguments:
	 *  searchTxt is an array of values for the n columns, 
	 *        pos is an array of the column positions to match, and
	 *        searchRows selects which matching entry is returned
	 */
	public String [] search( String[] searchTxt, int pos[], int searchRows)
	{
		 // Scans from the start of the file and returns allText holding the searchRows-th entry
		 // (1-based) whose listed columns equal searchTxt at the same indexes, ignoring case and
		 // surrounding whitespace. With no such entry every column is "" and found is false.
		 // searchTxt needs an entry at every index in pos.
		 int j = 0;
		 int k=0;
		 int rows = 0;
		 
		 this.found = false;
		 
		 this.searchText = searchTxt;
		 this.pos = pos;

		 try {
		   this.fri = new FileInputStream(this.fileName+this.ext);
		 } catch( FileNotFoundException fnf ) {}

			for(int s=0; s < this.numberOfEntries; s++)
		    {
                 byte[] ba1 = new byte[this.maxLength];

                 try {
                     int bBack = this.cr;
                     j=0;
                     // Skip the line-end bytes left by the previous line, so each pass starts on
                     // data; this covers both \r\n and \n endings. The bytes are read as ints: -1
                     // is the end of the file only, where the skipping stops, and 0xFF is data.
                     while( (this.cr == bBack) || (this.nl == bBack) )
                     	bBack  = this.fri.read();
                     // Both 13 and 10 end a line whatever cr is, so files with either separator
                     // read alike. A line must fit in maxLength bytes.
                     while( (13 != bBack) && (10 != bBack) && (-1 != bBack) )
                     {
                         ba1[j] = (byte)bBack;
                         j++;
                         bBack  = this.fri.read();
                     }
                 } catch (IOException io) {}

                 // One char per byte: multibyte characters leave '\0' slots at the end, which are
                 // left out of the column text below.
                 char[] ca1 = new char[j];

                 try {
                     ByteToCharConverter btc2 = ByteToCharConverter.getConverter(this.codeBase);
                     // Substitution mode replaces undecodable bytes instead of throwing.
                     btc2.setSubstitutionMode(true);
                     btc2.reset();
                     btc2.convert(ba1, 0, ca1.length, ca1, 0, ca1.length);
                 } catch(UnsupportedEncodingException e1) {} catch(UnknownCharacterException e2) {} catch(ConversionBufferFullException e3) {} catch(MalformedInputException e4) {}

                 for(int i=0; i<this.fields; i++) this.allText[i]="";

                 k = 0;
                 // Characters 19, 16 and 0 are left out of the column text.
                 for( int i=0; i < ca1.length; i++)
                 {
                     if( ca1[i] == '\t' )
                     {
                         // Tabs past the last column are dropped, so the rest of the line joins
                         // the last column.
                         if( k < this.fields-1)k++;
                     }
                     else
                     if( ((char)19 != ca1[i]) && ((char)16 != ca1[i]) && ((char)0 != ca1[i]) )
                     	this.allText[k] += ca1[i];
                 }

                 this.found = true;
                 for (int i = 0; i < this.pos.length; i++)
                 {
                     // Every listed column must match; a single mismatch rejects the entry.
                     if( !this.allText[this.pos[i]].trim().equalsIgnoreCase(this.searchText[this.pos[i]].trim()) )
                     	this.found = false;
                 }
                 if( this.found )
                 {
                     rows++;
                     // Skip matches until the searchRows-th; searchRows 2 passes over the first
                     // match and returns the second. Values below 2 return the first.
                     if( rows < searchRows )this.found = false;
                 }
                 if( this.found )
                 	break;
		    }

             try {
                 this.fri.close();
             } catch( IOException ei ) {}

             if( this.found )
            	 	return this.allText;
			else
			{ 
                  // Clear whatever the last scanned entry left behind.
                  for( int i=0; i < this.fields; i++) this.allText[i]="";
                  return this.allText;
            }
	}


	/** The save convenience methods take the arguments:
	 *  Txt is an array of text string values for the n columns, 
	 *        the column positions compared against existing entries
	 *        (column 0 if not given), and whether a matching entry is replaced
	 */
	public boolean save(String[] sTxt)
	{
		// Key is column 0, and a matching entry is replaced.
		int pos1[] = new int[1]; pos1[0] = 0;
		return this.save( sTxt, pos1, true );
	}

	public boolean save(String[] sTxt, int[] pos1)
	{
		return this.save( sTxt, pos1, true );
	}	 
	
	/**
	 * iExcl false only appends, without looking for a match.
	 */
	public boolean save(String[] sTxt, boolean iExcl)
	{
		int pos1[] = new int[1]; pos1[0] = 0;
		return this.save( sTxt, pos1, iExcl );
	}	 
	
	/** The save method takes the arguments:
	 *  Txt is an array of text string values for the n columns, 
	 *        pos1 holds the column positions compared against existing entries,
	 *        bFind replaces matching entries instead of only appending
	 */
	public boolean save( String[] sTxt, int pos1[], boolean bFind)
	{
		 // Builds the record, then either appends it or, when bFind is set and an entry matches on
		 // the pos1 columns, rewrites the file with the new record first, followed by every old
		 // entry whose key columns differ. Returns false, writing nothing, for a record longer
		 // than maxLength bytes, else true; IO and conversion errors are ignored.
		 int j=0;
		 int k=0;
		 int recs = 0;
		 int me = 0;
		 int oneEntry = this.numberOfEntries; 
		 int i0=0;
		 
		 String[] txt = new String[pos1.length];
		 for( int y=0; y < pos1.length; y++)txt[y]="";
		 String building = "";
		 
		 boolean match = false;
		 
		 // With fields 3 and sTxt {"a","b","c"}, building is "a", tab, "b", tab, "c", cr. Only the
		 // first fields entries of sTxt are used.
		 for( int i1=0; i1 < this.fields; i1++)
		 {
			   building += sTxt[i1]; 
			   if(i1 < this.fields-1)
			     building += this.tab;
			   else
  			     building += this.cr;
			   // txt[y] holds the value for key column pos1[y]; an index at or beyond fields
			   // leaves it "".
			   for( int y=0; y < pos1.length; y++)
				   if( i1 == pos1[y] ) txt[y] = sTxt[i1];
		 }
		 // The readers hold maxLength bytes a line, its line end included: a longer record is refused.
		 try {
		   if( this.maxLength < building.getBytes(this.codeBase).length ) return false;
		 } catch(UnsupportedEncodingException e0) {}

		 if( bFind )
		 {
			 try {
			   this.fri = new FileInputStream(this.fileName+this.ext);
			 } catch( FileNotFoundException fnf ) {}

  		     // This scan only decides whether any entry matches; the copy-back below drops every
  		     // matching entry.
  		     for(int s=0; s < this.numberOfEntries; s++)
		     {
		          byte[] ba1 = new byte[this.maxLength];

		          try {
		            int bBack = this.cr;
		            j=0;
		            while( (this.cr == bBack) || (this.nl == bBack) )
		            	bBack  = this.fri.read();
		            while( (13 != bBack) && (10 != bBack) && (-1 != bBack) )
		            {
		              ba1[j] = (byte)bBack;
		              j++;
		              bBack  = this.fri.read();
		            }
		          } catch (IOException io) {}

		          char[] ca1 = new char[j];

		          try {
		            ByteToCharConverter btc2 = ByteToCharConverter.getConverter(this.codeBase);
		            btc2.setSubstitutionMode(true);
		            btc2.reset();
		            btc2.convert(ba1, 0, ca1.length, ca1, 0, ca1.length);
		          } catch(UnsupportedEncodingException e1) {} catch(UnknownCharacterException e2) {} catch(ConversionBufferFullException e3) {} catch(MalformedInputException e4) {}

                  for( int i3=0; i3 < this.fields; i3++) this.allText[i3]="";
                  
		          k = 0;
		          for( int i=0; i < ca1.length; i++)
		          {
		            if( ca1[i] == '\t' )
		            {
		              if( k < this.fields-1)k++;
		            }
		            else
		              if( ((char)19 != ca1[i]) && ((char)16 != ca1[i]) )
		                this.allText[k] += ca1[i];
		          }
  
		          match = true;
		          for (int i2 = 0; i2 < pos1.length; i2++)
		          {
		            if( !this.allText[pos1[i2]].trim().equalsIgnoreCase(txt[i2].trim()) )
		                match = false;
		          }

		          if( match )break;
  		     }

		     try {
		       this.fri.close();
		     } catch (IOException io) {}
		 }
		 else match=false;

		 if(match && bFind)
		 {
		     // Copy the whole file to .tdb in maxLength blocks. read returns -1 past the end, where
		     // the last block keeps its zero fill, and the loop stops on a block ending past the
		     // end.
		     byte[] ba3 = new byte[this.maxLength];
		     try {
		       this.fwo = new FileOutputStream(this.fileName+this.tmp);
		       this.fri = new FileInputStream(this.fileName+this.ext);
		       int bBack1 = 0;
		       while(bBack1 != -1)
		       {
		         i0=0;
		         while( i0 < this.maxLength ){ ba3[i0] = 0; i0++; }
		         i0=0;
		         while( i0 < this.maxLength )
		         {
		           bBack1  = this.fri.read();
		           if (bBack1 != -1) ba3[i0] = (byte)bBack1;
		           i0++;
		         }
		         this.fwo.write(ba3);
		       }
		      this.fwo.close();
		      this.fri.close();
		    } catch( IOException ie ) {}
		}
		
		// Truncate when rewriting, so the new record becomes the first line; otherwise append it.
		try {
		    if(match && bFind)
		       this.fwo = new FileOutputStream(this.fileName+this.ext);
		    else
		       this.fwo = new FileOutputStream(this.fileName+this.ext, true); 
		} catch (java.io.IOException io) {}
		 // oneLineBytes has room for four bytes a char; only the converted bytes are written.
		 int numberOfChars = building.length();
		 char[] oneLine = new char[numberOfChars];
		 byte[] oneLineBytes = new byte[numberOfChars*4];
		 int pos3 = 0;
		 for( int i=0; i < oneLine.length; i++) oneLine[i] = building.charAt(i);
		 try {
		   CharToByteConverter ctb1 = CharToByteConverter.getConverter(this.codeBase);
           ctb1.setSubstitutionMode(true);
           ctb1.reset();
           pos3 = ctb1.convert(oneLine, 0, oneLine.length, oneLineBytes, 0, oneLineBytes.length);
		 } catch(UnsupportedEncodingException e13) {} catch(UnknownCharacterException e23) {} catch(ConversionBufferFullException e33) {} catch(MalformedInputException e43) {}
		 try {
		   this.fwo.write(oneLineBytes, 0, pos3);
		   this.fwo.close();
		 } catch(IOException ex) {}

         // Copy back each old entry from .tdb unless its key columns equal the new values.
         if( match && bFind)
         {
             try {
            	 this.fri = new FileInputStream(this.fileName+this.tmp);
            	 this.fwo = new FileOutputStream(this.fileName+this.ext, true);
             } catch (java.io.FileNotFoundException e3) {} catch (java.io.IOException ex3) {}
  		     // Runs once per old entry; the .tdb padding is never counted as an entry.
  		     for(int s=0; s < this.numberOfEntries; s++)
		     {
	             byte[] ba1 = new byte[this.maxLength];

	             try {
	                 int bBack = this.cr;
	                 j=0;
	                 // The zero fill from the block copy is skipped along with line ends.
	                 while( (this.cr == bBack) || (this.nl == bBack) || (0 == bBack) )
	                     bBack  = this.fri.read();
	                 while( (13 != bBack) && (10 != bBack) && (-1 != bBack) && (0 != bBack) )
	                 {
	                     ba1[j] = (byte)bBack;
	                     j++;
	                     bBack  = this.fri.read();
	                 }
	                 // Each kept line is written ending in cr, whatever ending it had before.
	                 ba1[j] = (byte)this.cr;
	             } catch (IOException io) {}

	             byte newLine[] = new byte[j+1];
	             for( int q=0; q< j+1; q++) newLine[q] = ba1[q];

	             char[] ca1 = new char[j+1];

	             try {
	                 ByteToCharConverter btc2 = ByteToCharConverter.getConverter(this.codeBase);
	                 btc2.setSubstitutionMode(true);
	                 btc2.reset();
	                 btc2.convert(ba1, 0, ca1.length, ca1, 0, ca1.length);
	             } catch(UnsupportedEncodingException e1) {} catch(UnknownCharacterException e2) {} catch(ConversionBufferFullException e3) {} catch(MalformedInputException e4) {}

	             String[] record = new String[this.fields];
	             k=0; recs=0;
	             for(int i1=0; i1<this.fields; i1++) record[i1]="";
	             for( int i=0; i < ca1.length; i++)
	             {
	                 // Tabs past the last column are dropped, as in the scan above.
	                 if( ca1[i] == '\t' )
	                     { if( recs < this.fields-1) ++recs; }
	                 else
	                     record[recs] += ca1[i];
	             }

	             me = 1;
	             for (int i2 = 0; i2 < pos1.length; i2++)
	             {
	                 // Compared ignoring case and surrounding whitespace, as in the scan above;
	                 // trim also drops the line end and the '\0' slots the decoding leaves.
	                 if( !txt[i2].trim().equalsIgnoreCase(record[pos1[i2]].trim()) )
	                     me = 0;
	             }
	             
	             // Kept entries are written; each dropped entry lowers the count.
	             if( me == 0 )
	             {
	                 try {
	                 	  this.fwo.write(newLine);
	                 } catch (IOException iex) {}
	             }
	             else
	             	oneEntry--;
		     }
		     try {
		     	 this.fri.close();
		    	 this.fwo.close();
		     } catch (IOException iop) {}
		     // Old count minus dropped entries plus the new one: 5 entries with 2 matching gives 5
		     // - 2 + 1 = 4. Without a rewrite the count only grows by one.
		     this.numberOfEntries = oneEntry +1;
		 }
		 else
		 	this.numberOfEntries++;		 	 
	   return true;
 	}

	 
	/** The delete method takes the arguments:
	 *  Txt is an array of text string values for the n columns, and 
	 *        pos1 holds the column positions compared against existing entries;
	 *        matching entries are dropped and a record of '*' columns is written
	 */
	public boolean delete( String[] sTxt, int pos1[])
	{
		 // Same flow as save with a match search, but the record written is a placeholder with '*'
		 // in every column. It is written even when nothing matched, appended to the end. Always
		 // returns true.
		 int j=0;
		 int k=0;
		 int recs = 0;
		 int me = 0;
		 int oneEntry = this.numberOfEntries; 
		 int i0=0;
		 String pat = "";
		 String[] txt = new String[pos1.length];
		 for( int y=0; y < pos1.length; y++)txt[y]="";
		 String building = "";		 
		 boolean match = false;
		 
		 for( int i1=0; i1 < this.fields; i1++)
		 {
			   building += sTxt[i1]; 
			   if(i1 < this.fields-1)
			     building += this.tab;
			   else
  			     building += this.cr;
			   // txt holds the key column values used for matching.
			   for( int y=0; y < pos1.length; y++)
				   if( i1 == pos1[y] ) txt[y] = sTxt[i1];
		 }		 

		 try {
		   this.fri = new FileInputStream(this.fileName+this.ext);
		 } catch( FileNotFoundException fnf ) {}

  	     for(int s=0; s < this.numberOfEntries; s++)
		 {
	          byte[] ba1 = new byte[this.maxLength];

	          try {
	            int bBack = this.cr;
	            j=0;
	            while( (this.cr == bBack) || (this.nl == bBack) )
	            	bBack  = this.fri.read();
	            while( (13 != bBack) && (10 != bBack) && (-1 != bBack) )
	            {
	              ba1[j] = (byte)bBack;
	              j++;
	              bBack  = this.fri.read();
	            }
	          } catch (IOException io) {}

	          char[] ca1 = new char[j];

	          try {
	            ByteToCharConverter btc2 = ByteToCharConverter.getConverter(this.codeBase);
	            btc2.setSubstitutionMode(true);
	            btc2.reset();
	            btc2.convert(ba1, 0, ca1.length, ca1, 0, ca1.length);
	          } catch(UnsupportedEncodingException e1) {} catch(UnknownCharacterException e2) {} catch(ConversionBufferFullException e3) {} catch(MalformedInputException e4) {}

	          for( int i=0; i<this.fields; i++) this.allText[i]="";

	          k = 0;
	          for( int i=0; i < ca1.length; i++)
	          {
	            if( ca1[i] == '\t' )
	            {
	              if( k < this.fields-1)k++;
	            }
	            else
	              if( ((char)19 != ca1[i]) && ((char)16 != ca1[i]) )    	            this.allText[k] += ca1[i];
	          }

	          match = true;
	          for (int i2 = 0; i2 < pos1.length; i2++)
	          {
	            if( !this.allText[pos1[i2]].trim().equalsIgnoreCase(txt[i2].trim()) )
	                match = false;
	          }
              if( match )
            	break;
		 } 

          try {
              this.fri.close();
          } catch( IOException ei ) {}	          

          // Copy the file to .tdb before truncating it, as in save.
          if(match)
          {
              byte[] ba3 = new byte[this.maxLength];
              try {
                  this.fwo = new FileOutputStream(this.fileName+this.tmp);
                  this.fri = new FileInputStream(this.fileName+this.ext);
                  int bBack1 = 0;
                  while(bBack1 != -1)
                  {
                	      i0=0;
                	      while( i0 < this.maxLength ){ ba3[i0] = 0; i0++; }
                	      i0=0;
                      while( i0 < this.maxLength )
                      {
                          bBack1  = this.fri.read();
                          if (bBack1 != -1) ba3[i0] = (byte)bBack1;
                          i0++;
                      }
                      this.fwo.write(ba3);
                  }
                  this.fwo.close();
                  this.fri.close();
               } catch( IOException ie ) {}
           }
		
		  try {
            if(match)
                this.fwo = new FileOutputStream(this.fileName+this.ext);
            else
                this.fwo = new FileOutputStream(this.fileName+this.ext, true); 
            } catch (java.io.IOException io) {}
		  
		  // With fields 3 the placeholder is "*", tab, "*", tab, "*", cr; it ends with cr like a
		  // record, so linesInFile counts it.
		  pat = "*";
		  for( int i1=0; i1 < this.fields-1; i1++)
		  {
			  pat += '\t';
			  pat += "*";
		  }
		  pat += this.cr;
		  int numberOfChars = pat.length();

		  char[] wipe = new char[numberOfChars];
		  byte[] wipe1 = new byte[numberOfChars];

		  for( int i=0; i < wipe.length; i++) wipe[i] = pat.charAt(i);
		  try {
		      CharToByteConverter ctb1 = CharToByteConverter.getConverter(this.codeBase);
              ctb1.setSubstitutionMode(true);
              ctb1.reset();
              ctb1.convert(wipe, 0, wipe.length, wipe1, 0, wipe1.length);
		  } catch(UnsupportedEncodingException e13) {} catch(UnknownCharacterException e23) {} catch(ConversionBufferFullException e33) {} catch(MalformedInputException e43) {}
          try {
            this.fwo.write(wipe1);
            this.fwo.close();
          } catch(IOException ex) {}

          // Copy back every old entry whose key columns differ from the given values.
          if( match )
          {
              try {
            	  this.fri = new FileInputStream(this.fileName+this.tmp);
             	  this.fwo = new FileOutputStream(this.fileName+this.ext, true);
              } catch (java.io.FileNotFoundException e3) {} catch (java.io.IOException ex3) {} 
     		     for(int s=0; s < this.numberOfEntries; s++)
			     {
            	 byte[] ba1 = new byte[this.maxLength];

            	 try {
                   	 int bBack = this.cr;
                     j=0;
                     while( (this.cr == bBack) || (this.nl == bBack) || (0 == bBack) )
                    	 bBack  = this.fri.read();
                     while( (13 != bBack) && (10 != bBack) && (-1 != bBack) && (0 != bBack) )
                     {
                    	 ba1[j] = (byte)bBack;
                         j++;
                   	     bBack  = this.fri.read();
                     }
                     ba1[j] = (byte)this.cr;
                 } catch (IOException io) {}

                 byte newLine[] = new byte[j+1];
                 for( int q=0; q< j+1; q++) newLine[q] = ba1[q];
              
                 char[] ca1 = new char[j+1];

                 try {
                     ByteToCharConverter btc2 = ByteToCharConverter.getConverter(this.codeBase);
                     btc2.setSubstitutionMode(true);
                     btc2.reset();
                     btc2.convert(ba1, 0, ca1.length, ca1, 0, ca1.length);
                 } catch(UnsupportedEncodingException e1) {} catch(UnknownCharacterException e2) {} catch(ConversionBufferFullException e3) {} catch(MalformedInputException e4) {}

                 String[] record = new String[this.fields];
                 k=0; recs=0;
                 for(int i1=0; i1<this.fields; i1++) record[i1]="";
                 for( int i=0; i < ca1.length; i++)
                 {
                     if( ca1[i] == '\t' )
                        { if( recs < this.fields-1) ++recs; }
                     else
                    	 record[recs] += ca1[i];
                 }

                 me = 1;
                 for (int i2 = 0; i2<pos1.length; i2++)
                 {
                     if( !txt[i2].trim().equalsIgnoreCase(record[pos1[i2]].trim()) )
                        me=0;
                 }
                 if( me==0 )
                 {
                   try {
                     this.fwo.write(newLine);
                   } catch (IOException iex) {}
                 }
          		else
         			oneEntry--;
		      }
		      try {
		      	 this.fri.close();	
		      	 this.fwo.close();
		      } catch (IOException iop) {}
		      // Old count minus dropped entries plus the placeholder line.
		      this.numberOfEntries = oneEntry+1;
		 }
		 else
           this.numberOfEntries++;		 
		 
	   return true;
 	}

}
