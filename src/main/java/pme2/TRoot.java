/*
 * Sits at the top of the editor tree and owns the list of top-level entries: devices, connections
 * and files opened from XML. It also holds the current connection and the current output pane.
 * checkAndPerformOperation handles commands for the whole editor, such as creating, pasting and
 * opening entries, exiting and disconnecting. It passes pattern editing and undo commands to the
 * current output when one is set. Each command answers a check call before doing any work.
 */
package pme2;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.tree.TreePath;
import javax.swing.undo.UndoableEdit;

import pme.PMEException;

public class TRoot extends TEntry
	{
    private TRoot( TEntry parent)
    	{ super( parent);
    	}
    /**
     * Leaves the specification list null so setSpecifications can supply one; create starts with
     * an empty list instead.
     */
    public static TRoot createRaw( TEntry parent)
    	{ return new TRoot( parent);
    	}
    public static TRoot create( TEntry parent)
		{ TRoot entry = createRaw( parent);
		  entry.specifications = new ArrayList();
	  	  return entry;
		}
	public List getSpecifications()
		{ return specifications;
		}
	public void setSpecifications( List specifications)
		{ if ( this.specifications != null) showMessage( "TRoot setSpecifications should only be invoked at creation");
			else this.specifications = specifications;
		}
	/**
	 * The root's label comes from toString, so renaming is refused outright.
	 */
	public void setName( String name)
		{ throw new UnsupportedOperationException( "TRoot setName not supported");
		}
	public String toString()
		{ return "CLI Specification Editor";
		}
	protected String checkAndPerformOperation(
	        boolean check, String operation, TEntry child)  throws Exception
		{ if ( operation == "NewDevice")
			{ if ( check) return "ok";
			  TDevice specification = TDevice.create( this);
			  specification.setName( "<device-name>");
			  specifications.add( placeFor(child, specifications), specification);
			  fireTreeEntryInserted( this, specification);
			  treeExpand();
			  getEditorGUI().treeStartEditing( specification.getPath());
			  return "New specification inserted";
			}
		  if ( operation == "NewConnection")
			{ if ( check) return "ok";
			  TConnection connection = TConnection.create( this);
			  // The name is a run of blanks for the user to overwrite in the tree editor started
			  // below.
			  connection.setName( "          ");
			  specifications.add( placeFor(child, specifications), connection);
			  fireTreeEntryInserted( this, connection);
			  treeExpand();
			  getEditorGUI().treeStartEditing( connection.getPath());
			  return "New connection inserted";
			}
	  	  if ( operation == "Paste")
		  	{ Object cutBuffer = editorGUI.getCutBuffer();
		  	  if ( cutBuffer == null) return null;
		  	  // Only saveable entries without a parent are accepted. The buffered object itself is
		  	  // attached, not a copy, so once it has this parent a second paste of the same entry
		  	  // is refused.
		  	  if ( ! ( cutBuffer instanceof TSaveableEntry)) return null;
		  	  TSaveableEntry specification = (TSaveableEntry) cutBuffer;
		  	  if ( specification.getParent() != null) return null;
		  	  if ( check) return "ok";
		  	  specification.setParent( this);
			  specifications.add( placeFor(child, specifications), specification);
			  fireTreeEntryInserted( this, specification);
			  treeExpand();
			  return "Pasted";
		  	}
		  if ( operation == "Exit")
		  	{ if ( check) return "ok";
			  // Confirmation is asked only when at least one entry has unsaved changes; declining
			  // leaves the editor running.
			  boolean changed = false;
		  	  for ( int i = 0; i < specifications.size(); i++)
				{ TSaveableEntry specification = (TSaveableEntry) specifications.get( i);
			  	  if ( ! specification.isChanged()) continue;
			  	  changed = true;
			  	  break;
				}
		  	  if ( changed)
		  	  	{ if ( ! showConfirmation( "Discard changes?")) return "Exit canceled";
		  	  	}
		  	  System.exit( 0);
			  return "Exited";
		  	}
		  if ( operation == "MustExit")
		  	{ if ( check) return "ok";
		  	  // Offers to save each changed entry in turn, then exits whatever the answers were.
		  	  for ( int i = 0; i < specifications.size(); i++)
				{ TSaveableEntry specification = (TSaveableEntry) specifications.get( i);
			  	  if ( ! specification.isChanged()) continue;
			  	  if ( showConfirmation( "Save changes to "+specification.getName()+"?")) specification.performOperation( "Save");
				}
		  	  System.exit( 0);
			  return "Exited";
		  	}
		  if ( operation == "Open")
			{ if ( check) return "ok";
			Assert.debugPrintln( "TRoot.open present file dialog");
		  	  if ( JFileChooser.APPROVE_OPTION != editorGUI.showOpenDialog( lastFileOpened, "xml")) return "no file selected";
			Assert.debugPrintln( "TRoot.open file dialog returns");
			  File file = new File( editorGUI.getSelectedFile().getPath());
			  // A name that cannot be read and has no extension gets .xml appended, so typing
			  // router opens router.xml. A name whose only dot is its first character is treated
			  // the same way.
			  if( ! file.canRead() && file.getName().lastIndexOf('.') <= 0)
			  	{ file = new File( file.getPath()+".xml");
			  	}
			  setStatusBar( "Opened "+file.getPath());
			  TSaveableEntry tEntry = TSaveableEntry.createSEFromXml( file.getPath());
			  // Passed to the next open dialog as its starting point.
			  lastFileOpened = file;
			  tEntry.getFileName().setName( file.getPath());
			  tEntry.setParent( this);
			  specifications.add( placeFor(child, specifications), tEntry);
			  editorGUI.treeStopEditing();
			  fireTreeEntryInserted( this, tEntry);
			  treeExpand();
			  editorGUI.treeExpand( new TreePath( tEntry));
			  getRoot().setOutput( null);
			  return "Open done";
			}
		  if ( operation == "Disconnect")
			{ if ( check)
				{ if ( getRoot().getConnection() != null) return "ok";
				  return null;
				}
			  if ( getRoot().getConnection() == null) throw new PMEException("No connection exists");
			  getRoot().getConnection().disconnect();
			  getRoot().setConnection( null);
			  return "Disconnected";
			}
		  // These commands go to the current output only when one is set; otherwise they fall
		  // through to the superclass like any other operation.
		  if ( (operation == "guide word" ||
				operation == "value" ||
		  		operation == "filler" ||
		  		operation == "repeat" ||
		  		operation == "any of" ||
		  		operation == "dump" ||
		  		operation == "match" ||
		  		operation == "match xml" ||
		  		operation == "clear match" ||
		  		operation == "clear pattern" ||
		  		operation == "clear text" ||
				operation == "Undo" ||
				operation == "Redo") && output != null)
			{ return output.checkAndPerformOperation( check, operation, this);
			}
	      return super.checkAndPerformOperation( check, operation, this);
		}
	public boolean canDelete( TEntry entry)
		{ return specifications.contains( entry);
		}
	public boolean delete( TEntry entry)
		{ return specifications.remove( entry);
		}
    /**
     * Ignores the edit itself and only refreshes which commands are enabled.
     */
    public void changed( UndoableEdit edit)
        { editorGUI.checkEnabledStatus();
        }
    public void setConnection( Connection connection)
        { this.connection = connection;
        }
    public Connection getConnection()
        { return connection;
        }
    // output
    protected	void	setOutput( TOutput output)
    	{ this.output = output;
    	  // Keeps the text area pointed at the same output as the root, including null.
    	  getEditorGUI().getTextArea().setOutput( output);
    	}
    /**
     * Clears the output only if the given one is still current, so an older output cannot clear
     * one set later.
     */
    protected	void	unsetOutput( TOutput output)
    	{ if ( this.output == output) setOutput( null);
    	}
	public void assignEditorGUI( PMEUI editorGUI)
		{ this.editorGUI = editorGUI;
		}
    public PMEUI getEditorGUI()
        { return editorGUI;
        }
    public boolean isLeaf()
        { return false;
        }
    /**
     * Green only while a connection exists and reports itself connected; red otherwise, including
     * when there is no connection.
     */
    public Color getColor()
        { if ( getConnection() != null && getConnection().isConnected()) return Color.green;
		  return Color.red;
        }
	/**
	 * Selecting the root clears the output pane.
	 */
	public void	selected()
		{ setOutput( null);
		}
	private	PMEUI			editorGUI;
	private List			specifications;
	private Connection		connection = null;
	private TOutput			output;
	private boolean			debug = false;
	private File			lastFileOpened = null;
	} // end of TRoot class

//  ********** ^?^ ********** end of TRoot.java **********
