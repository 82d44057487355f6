/*
 * A node of a keyed tree owned by an EntryTree, with a key, a type, a parent link, a child list
 * created on first use and its own PropertyBag. addChild sets the child's parent and parent key,
 * and the searches walk the children depth first. getEntry looks up the owner's RotationAdjuster
 * whose label equals this key. createMenu mirrors the subtree as TreeNode2 nodes that wrap
 * TransferableNode instances.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TreeNode8 implements TreeItem {
   /** The category node of things that belong to no tree: a root without owner, key or type. */
   public static final TreeNode8 DEFAULT = new TreeNode8(null);
   private String         key;
   private String         type;
   private String         parentKey;
   private TreeNode8       parent;
   private List<TreeNode8> children=null;
   private EntryTree       owner;
   private PropertyBag    store=new PropertyBag();

   public PropertyBag getStore() {
      return(store);
   }

   public Object getProperty(String key) {
      return(store.getObject(key));
   }

   public String getPropertyText(String key) {
      return(store.getProperty(key));
   }

   public void setProperty(String key,Object value) {
      store.put(key,value);
   }

   public EntryTree getOwner() {
      return (owner);
   }

   /**
    * Looks the key up as a label in the owner's entries, so the node needs an owner whose entries
    * are set; DEFAULT has no owner.
    */
   public RotationAdjuster getEntry() {
      return (owner.findEntry(key));
   }

   /**
    * Null when no entry has this key as its label; otherwise the named value is read from that
    * entry through ComponentFactory.
    */
   public Object getEntryValue(String name) {
      Object rc;
      RotationAdjuster t;
      t=getEntry();
      if (t==null) {
         return(null);
      }
      rc=ComponentFactory                  .getValue(name,t);
      return(rc);
   }

   public String getKindName() {
      return(KIND_NAME);
   }

   public String getKey() {
      return (key);
   }

   public String getType() {
      return (type);
   }

   public String getParentKey() {
      return (parentKey);
   }

   public TreeNode8 getParent() {
      return (parent);
   }

   public List<TreeNode8> getChildren() {
      return (children);
   }

   public void setKey(String key) {
   	   this.key=key;
   }

   public void setType(String type) {
      this.type=type;
   }

   public void setParentKey(String parentKey) {
      this.parentKey=parentKey;
   }

   /**
    * The parent key follows the parent's key; a null parent sets it to an empty string, not null.
    */
   public void setParent(TreeNode8 parent) {
   	   this.parent=parent;
   	   if (this.parent!=null)
                     	   {
	   this.parentKey=this.parent.key;
   } else
   	  {
	   this.parentKey="" ;
   	  }
   }

   public boolean isLeaf() {
   	   if (children!=null && children.size()>0) {
          return(false);
   	   }
	   return(true);
   }

   public TreeNode8(EntryTree owner) {
      this.parent=null;
      this.owner=owner;
   }

   /**
    * A node that is already under another parent stays in that parent's list, so it ends up in
    * both lists while its parent link points here.
    */
   public void addChild(TreeNode8 v) {
   	   if (children==null) {
	          children=new ArrayList<TreeNode8>();
   	   }
   	   children.add(v);
   	   v.setParent(this);;
   }
   /**
    * Pre-order, leaving out this node: for A with children B (holding C) and D, A.flatten() gives
    * B, C, D.
    */
   public ArrayList<TreeNode8> flatten() {
      ArrayList<TreeNode8> rc=new ArrayList<TreeNode8>();
      if (children==null || children.size()<=0) {
         return(rc);
      }
      for(TreeNode8 sub:children) {
         rc.add(sub);
         ArrayList<TreeNode8> a=sub.flatten();
         if (a.size()>0) {
            for(TreeNode8 t:a) {
               rc.add(t);
            }
         }
      }
      return(rc);
   }

   /**
    * A null key never matches, and a null value matches only an empty key: key "" matches null,
    * but key null matches nothing.
    */
   public boolean matchesKey(String value) {
      if (key==null) {
         return (false);
      }
      if (value==null) {
         if (key.equals("")){
            return (true);
         }
         return (false);
      }
      if (key.equals(value)==true) {
         return (true);
      }
   	  return(false);
   }

   /**
    * Depth first, returning the first match in pre-order; this node itself is not tested.
    */
   public TreeNode8 findDescendant(String value) {
      TreeNode8 rc;
      if (children==null) {
         return (null);
      }
      if (children.size()==0) {
         return(null);
      }
      for(TreeNode8 sub:children) {
         if (sub.matchesKey(value)==true) {
            return (sub);
         }
         rc=sub.findDescendant(value);
         if (rc!=null) {
            return(rc);
         }
      }
      return (null);
   }

   /**
    * A child whose menu fails is logged and left out while the rest still go in. Children are
    * built with withSize false, so only the top call sizes the tree.
    */
   @Override
   public TreeNode2 createMenu(boolean withSize) {
      TreeNode2 rc=new TreeNode2();
      rc.setNode(new TransferableNode(this));
      if (children!=null) {
         for(TreeItem t:children) {
            try {
               rc.addChild(t.createMenu(false));
            }
            catch (Exception ex) {
               Log.logger.error(ERROR_TEXT);
               Log.logger.error(Log.formatException(ex));
            }
         }
      }
      try {
         if (withSize ==true) {
            rc.computeSize();
         }
      }
      catch (Exception ex) {
         throw ex;
      }
      return(rc);
   }

   /**
    * Any TreeNode8 is accepted, and null or any other TreeItem type gives false; isChildOf below
    * uses the same rule.
    */
   @Override
   public boolean accepts(TreeItem parent) {
      if (parent instanceof TreeNode8) {
         return (true);
      }
      return (false);
   }

   @Override
   public boolean isChildOf(TreeItem parent) {
      if (parent instanceof TreeNode8) {
         return (true);
      }
      return (false);
   }
   /**
    * Both are set once by the static block below: ERROR_TEXT is logged when a child's menu fails
    * in createMenu, and KIND_NAME is what getKindName returns.
    */
   private final static String ERROR_TEXT;
   private final static String KIND_NAME;
   // decodes the encoded string table segment by segment
   static {
String[] A=new String[2];
int aindex=0;
final String nbuf="";
int nlen=nbuf.length();
int segLen=39;
int i=-1;
char[] chr;
int N;
int mask;
while(true){
	i++;
	chr=nbuf.substring(i,i+segLen).toCharArray();
	N=0;
	// the first character of a segment is always decoded
	do{
		switch(N%7){
		case 0:
			mask=125;
			break;
		case 1:
			mask=43;
			break;
		case 2:
			mask=12;
			break;
		case 3:
			mask=75;
			break;
		case 4:
			mask=122;
			break;
		case 5:
			mask=49;
			break;
		default:
			mask=115;
			break;
		}
		chr[N]=(char)(chr[N]^(2^mask));
		N++;
	} while(N<chr.length);
	A[aindex++]=new String(chr).intern();
	i+=segLen;
	if (i<nlen) {
		segLen=nbuf.charAt(i);
	} else{
		break;
	}
}

ERROR_TEXT=A[0];
KIND_NAME=A[1];
   };
}
