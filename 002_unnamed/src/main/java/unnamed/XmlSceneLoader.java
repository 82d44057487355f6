/*
 * Reads an XML scene file into a tree of SceneNode2 nodes and can turn that tree into layers and
 * items. loadDocument parses the file, builds one node per layer element, links the nodes to their
 * parents under a root chosen by the file type, and hangs a typed shape (Face) with a 4x4
 * transform on a node for each item element. importScene takes that tree, prunes nodes with no
 * faces below them, creates layers and items under the given Layer2 through createNodes, and posts
 * a delete for older items whose ids clash with new ones. loadInto instead stores the raw tree in
 * a Context3. Every attribute, tag and type name comes from the static keys table, which the
 * static initializer fills once before any instance exists.
 */
package unnamed;

import geometry.Matrix4dExt;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlSceneLoader {

	/**
	 * Target of the DELETE_ITEMS post in importScene and passed to every item that createNodes
	 * makes.
	 */
	private AppContext2 context;
	/**
	 * Copied into each shape as loadDocument builds it, so a later setListener call reaches only
	 * shapes loaded after it.
	 */
	private MultiValueStore listener = null;

	public XmlSceneLoader(AppContext2 context, MultiValueStore listener) {
		String[] table = getStringTable();
		this.context = context;
		// When the shared string table is unset at construction, the UsageCounter count goes up by
		// one.
		setListener(listener);
		if (table == null) {
			int count = UsageCounter.getCount();
			count++;
			UsageCounter.setCount(count);
		}
	}
	
	public void setListener(MultiValueStore listener) {
		this.listener = listener;
	}
	
	// true for the root and for nodes that hold faces themselves or somewhere below them
	private static boolean hasNoGeometry(SceneNode2 node){
		if(node == null) return false;
		if(node.getParent() == null){
			return true;
		}
		List<Face> faces = node.getFaces();
		if(faces != null && faces.size() > 0) {
			return true;
		}
		
		if(node.getChildren() == null || node.getChildren().size() == 0){
			return false;
		}
		
		for(SceneNode2 n: node.getChildren()){
			if(hasNoGeometry(n)){
				return true;
			}
			
		}
		return false;
	}
	
	// recursively collects the nodes whose subtree holds no faces
	private void collectLeaves(SceneNode2 node, List<PropertyMap> leaves){
		// Recursion is preorder: a node is tested before its children, so a faceless subtree
		// yields its top node and also each of its descendants.
		if(node == null) return;
		
		if(!hasNoGeometry(node)){
			PropertyMap ma = new PropertyMap(); 
			ma.put(keys[34], node.getParent());
			ma.put(keys[25], node);
			leaves.add(ma);
		}
		
		if(node.getChildren() != null){
			for(SceneNode2 n: node.getChildren()){
				collectLeaves(n, leaves);
			}
		}
		
	}
	
	//creates layer objects according to layer tree structure
	public boolean importScene(String file, Layer2 layer, String fileType){
		
		// A null tree means the file could not be read or parsed; nothing is created in that case.
		SceneNode2 tree = loadDocument(file, fileType);
		if(tree == null) return false;
		//collect nodes without faces in their subtree
		List<PropertyMap> leaves = new ArrayList<PropertyMap>();
		collectLeaves(tree, leaves);
		
		//detach the node pairs recorded in the collected maps
		for(PropertyMap leave: leaves){
			SceneNode2 item = (SceneNode2) leave.get(keys[39]);
			SceneNode2 root = (SceneNode2) leave.get(keys[12]);
			
			if(item != null && root != null){
				item.removeChild(root);
			}
		}
		
		// Filled by createNodes with every new item keyed by its id as a string, so the check
		// below can match ids against what the layer already holds.
		Map<String, Item5> structure = new HashMap<String, Item5>();
		if(tree.getChildren() != null){
			
			for(SceneNode2 node: tree.getChildren()){
				createNodes(node, layer, structure);
			}
			
			ArrayList<Item5> al = new ArrayList<Item5>();
			
			// An item counts as stale when a new item has the same id but is a different object,
			// for example an item with id 7 left from an earlier import of the same file.
			layer.forEachItem((Item5 item) -> {
				Item5 exists = structure.get(String.valueOf(item.getId()));
				if(exists != null && item != exists){
					al.add(item);
					
				}
			});
			if (!CollectionUtil.isEmpty(al)) {
				PropertyMap eventTargets = new PropertyMap();
				eventTargets.put(keys[24], al);
				// The second entry rides along with the list in the event's property map; its
				// meaning lies with the DELETE_ITEMS handler.
				eventTargets.put(keys[13], true);
				context.post(ActionType.DELETE_ITEMS, eventTargets);
			}		
		}
		
		// The chart index is marked dirty and the layer notified even when nothing was deleted.
		ChartConfig.markIndexDirty();
		layer.getNotifier().stateChanged(ChangeType.STRUCTURE_MODIFIED, layer, false, null);
		
		return true;
	}
	
	public void createNodes(SceneNode2 node, Layer2 imlayer, Map<String, Item5> pointNumber){
		if(node == null) return; 
		
		// Each level takes its material from the layer it is handed, so children use the material
		// of their parent node's layer.
		Material3 materialPtr = imlayer.getMaterial();
		// One Date serves as created and modified time for the new layer and all items made in
		// this call; each recursive call takes a fresh one.
		Date time = new Date();
		String layerName = (String) node.getAttributes().get(keys[44]);
		Layer2 nlayer = null;
		List<Face> nodeItems = node.getFaces();
		Analysis2 store = null;
		// findLayer is called with a null second argument, since nlayer has not been set yet.
		nlayer = imlayer.findLayer(layerName, nlayer);
		store = nlayer != null?nlayer.getScene():null;
		
		// A new layer is created both when no layer of that name is found and when the found layer
		// has no scene; the new layer is passed imlayer in the call that creates it.
		if(store == null){
			//create new layer in main export layer
			Analysis2 nanalysis = new Analysis2();
			nanalysis.setName(layerName, false);
			nanalysis.setCreated(time);
			nanalysis.setModified(time, false);
			
			//write layer to memory
			nlayer = Layer2.create(nanalysis, null, context, layerName, null, null, imlayer, true, true);
		}
		if(nodeItems != null){
			for(int i = 0; i < nodeItems.size(); ++i){
				Face geom = nodeItems.get(i);
				//create new item
				Item5 z = geom.createItem(true, context, materialPtr, false, false);
				// Faces that yield no item are skipped and leave no entry in the id map.
				if(z == null){
					continue;
				}
				
				z.setCreated(time);
				z.setModified(time);
			
				//write item to memory
				nlayer.addItem(z);
				// A later item with the same id replaces the earlier entry, so only the last one
				// is guarded from deletion.
				pointNumber.put(String.valueOf(z.getId()), z);
			}
		}
		
		if(node.getChildren() != null){
			for(SceneNode2 n: node.getChildren()){
				// Children are created under this node's layer, so the layer tree mirrors the node
				// tree.
				createNodes(n, nlayer, pointNumber);
			}
		}
	}
	
	public SceneNode2 loadDocument(String filepath, String type){
		SceneNode2 tree = null;
		
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Disables external entities and external DTD loading; if the parser rejects one
			// setting, the exception skips the settings after it.
			try {
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				// parser does not know these features: keep its defaults
			}
			DocumentBuilder builder = null;
			Document d = null;
			File file = new File(filepath);
			try {
				builder = dbFactory.newDocumentBuilder();
				d = builder.parse(file);
			} catch (Exception e) { 
				// Any failure to build the parser or parse the file is only logged; d stays null
				// and the method returns null.
				Log.logger.error(keys[26] + filepath);
			} 
			
			if(d == null){
				return null;
			}
				
			d.getDocumentElement().normalize();
			
			Element root = d.getDocumentElement();
			
			PropertyMap layers = new PropertyMap();
			
			NodeList layersList = root.getElementsByTagName(keys[28]);
			
			if(layersList != null && layersList.getLength() > 0){
				for(int i = 0; i < layersList.getLength(); ++i){
					Element element = (Element) layersList.item(i);
					
					// Layer nodes are keyed by name, so a later layer element with the same name
					// replaces the earlier one.
					String layerName = XmlUtils.getAttribute(element, keys[17]);
					String id = XmlUtils.getAttribute(element, keys[9]);
					String parent = XmlUtils.getAttribute(element, keys[41]);
					SceneNode2 node = new SceneNode2();
					PropertyMap nodemap = new PropertyMap();
					node.setName(layerName);
					nodemap.put((Object) keys[49], (Object) id);
					nodemap.put((Object) keys[16], (Object) parent);
					node.setAttributes(nodemap);
					
					layers.put(layerName, node);
				}
			}
			
			SceneNode2 nodeTree = new SceneNode2();
			// tree is set before any item is parsed, so an exception later in the outer try still
			// returns the root with whatever was attached before the failure.
			tree = nodeTree;
			PropertyMap tree_att = new PropertyMap();
			// A null type and an unmatched type both give the root the same attribute value; only
			// the names set on the root differ.
			if(type == null){
				nodeTree.setName(keys[19]);
				tree_att.put((Object) keys[49], (Object) keys[51]);
				nodeTree.setAttributes(tree_att);
			}
			else if(type.equals(keys[46])){
				nodeTree.setName(keys[8]);
				PropertyMap sgip_type = new PropertyMap();
				sgip_type.put((Object) keys[49], (Object) keys[5]);
				nodeTree.setAttributes(sgip_type);
			}
			else if(type.equals(keys[3])){
				nodeTree.setName(keys[2]);
				PropertyMap lasfile = new PropertyMap();
				lasfile.put((Object) keys[49], (Object) keys[22]);
				nodeTree.setAttributes(lasfile);
			}
			else if(type.equals(keys[40])){
				nodeTree.setName(keys[21]);
				PropertyMap dgn_type = new PropertyMap();
				dgn_type.put((Object) keys[49], (Object) keys[47]);
				nodeTree.setAttributes(dgn_type);
			}
			else if(type.equals(keys[4])){
				nodeTree.setName(keys[48]);
				PropertyMap dwg_type = new PropertyMap();
				dwg_type.put((Object) keys[49], (Object) keys[29]);
				nodeTree.setAttributes(dwg_type);
			}
			else if(type.equals(keys[18])){
				nodeTree.setName(keys[45]);
				PropertyMap xyz_type = new PropertyMap();
				xyz_type.put((Object) keys[49], (Object) keys[11]);
				nodeTree.setAttributes(xyz_type);
			}
			else{
				nodeTree.setName(keys[51]);
				tree_att.put((Object) keys[49], (Object) keys[51]);
				nodeTree.setAttributes(tree_att);
			}

			// Parent links are resolved only after all layer nodes exist, so a layer may name a
			// parent listed later in the file; a node whose parent is not found goes under the
			// root.
			for(int i = 0; i < layers.size(); ++i){
				String id = (String) layers.keyAt(i);
				SceneNode2 node = (SceneNode2) layers.get(id);
				SceneNode2 p = (SceneNode2) layers.get((String) node.getAttributes().get(keys[32]));
				if(p != null){
					p.addChild(node);
				}
				else{
					nodeTree.addChild(node);
				}
			}
			
			
			NodeList itemList = root.getElementsByTagName(keys[36]);
			if(itemList != null && itemList.getLength() > 0){
				for(int i = 0; i < itemList.getLength(); ++i){
					Element element = (Element) itemList.item(i);
					
					String name = XmlUtils.getAttribute(element, keys[35]);
					String id = XmlUtils.getAttribute(element, keys[0]);
					String parent = XmlUtils.getAttribute(element, keys[10]);
					Face item = null;
					Matrix4dExt pos = new Matrix4dExt();
					// Four tags give the first three rows of matrix columns 0 to 3 as three
					// numbers split on single spaces, e.g. text 1 0 0 sets m00=1, m10=0, m20=0.
					// Two spaces in a row yield an empty entry and the parse exception ends the
					// whole item loop.
					String[] line = XmlUtils.getTagText(element, keys[27]).trim().split(" ");
					pos.m00 = Double.parseDouble(line[0].trim());
					pos.m10 = Double.parseDouble(line[1].trim());
					pos.m20 = Double.parseDouble(line[2].trim());
					
					line = XmlUtils.getTagText(element, keys[6]).trim().split(" ");
					pos.m01 = Double.parseDouble(line[0].trim());
					pos.m11 = Double.parseDouble(line[1].trim());
					pos.m21 = Double.parseDouble(line[2].trim());
					
					line = XmlUtils.getTagText(element, keys[14]).trim().split(" ");
					pos.m02 = Double.parseDouble(line[0].trim());
					pos.m12 = Double.parseDouble(line[1].trim());
					pos.m22 = Double.parseDouble(line[2].trim());
					
					line = XmlUtils.getTagText(element, keys[15]).trim().split(" ");
					pos.m03 = Double.parseDouble(line[0].trim());
					pos.m13 = Double.parseDouble(line[1].trim());
					pos.m23 = Double.parseDouble(line[2].trim());
					pos.m33 = 1.0;
					
					double minx = 0.0, miny = 0.0, maxx = 0.0, maxy = 0.0;
					
					String minx_s = XmlUtils.getTagText(element, keys[37]);
					String miny_s = XmlUtils.getTagText(element, keys[42]);
					String maxx_s = XmlUtils.getTagText(element, keys[31]);
					String maxy_s = XmlUtils.getTagText(element, keys[50]);
					// A missing bound tag leaves that bound at 0.0.
					if(minx_s != null){
						minx = Double.parseDouble(minx_s);
					}
					if(miny_s != null){
						miny = Double.parseDouble(miny_s);
					}
					if(maxx_s != null){
						maxx = Double.parseDouble(maxx_s);
					}
					if(maxy_s != null){
						maxy = Double.parseDouble(maxy_s);
					}
					
					PropertyStore props = new PropertyStore();
					
					props.readXml(element);
					
					// The element name picks the shape class; a non-null type accepts a shape only
					// when it matches the type key tested in that branch, and a name that fits no
					// branch yields no shape.
					if(name.equals(keys[7])){
						if(type == null || type.equals(keys[7])){
							item = new ParamShapeAlt();
							((ParamShapeAlt)item).minX = minx;
							((ParamShapeAlt)item).minY = miny;
							((ParamShapeAlt)item).maxX = maxx;
							((ParamShapeAlt)item).maxY = maxy;
						}
					}
					else if(name.equals(keys[1]) || name.equals(keys[20])){
						if(type == null || type.equals(keys[1])){
							item = new ParamShapeWithSource();
							((ParamShapeWithSource)item).minX = minx;
							((ParamShapeWithSource)item).minY = miny;
							((ParamShapeWithSource)item).maxX = maxx;
							((ParamShapeWithSource)item).maxY = maxy;
							((ParamShapeWithSource)item).sourceName = name;
						}
					}
					else if(name.equals(keys[43]) || name.equals(keys[38]) || name.equals(keys[23])){
						// Here, unlike the two branches above, the type must equal the element's
						// own name.
						if(type == null || type.equals(name)){
							item = new ParamShape();
							((ParamShape)item).minX = minx;
							((ParamShape)item).minY = miny;
							((ParamShape)item).maxX = maxx;
							((ParamShape)item).maxY = maxy;
						}
					}
					
					if(item != null){
						// Spaces are stripped from the id, so an id written as 12 34 is stored as
						// 1234.
						item.setId(id.replace(" ", ""));
						item.setTransform(pos);
						item.properties.setStore(props);
						// The element name is kept in the properties after the store read from the
						// element is set.
						item.properties.put(keys[33], (Object) name);
						item.listener = this.listener;
						
						this.attachShape(item, parent, layers, nodeTree);
					}
				}
			}
		} catch(Exception e){
			Log.logger.error(keys[30] + e.getMessage());
			
		}
		
		SceneNode2 result = tree;
		// When the UsageCounter flag is 0, the shared string table is replaced with a new empty
		// five-entry array after each load.
		if (UsageCounter.getFlag() == 0) {
			setStringTable(new String[5]);
		}
		return result;
	}
	
	
	private void attachShape(Face shape, String parent, PropertyMap layers, SceneNode2 root){
		// A parent id that names no layer node, including a missing one, puts the shape on the
		// root.
		SceneNode2 node = (SceneNode2) layers.get(parent);
		if(node == null){
			node = root;
		}

		List<Face> items = node.getFaces();
		// Face lists are created lazily, so nodes that never receive a shape keep a null list,
		// which hasNoGeometry and createNodes both allow for.
		if(items == null){
			items = new ArrayList<Face>();
			node.setFaces(items);
		}

		items.add(shape);
	}

	private static String[] stringTable;
	
	
	public static void setStringTable(String[] stringTable) {
		XmlSceneLoader.stringTable = stringTable;
	}
	public static String[] getStringTable() {
		return stringTable;
	}
	static {
		// decodes the string table: two XOR-masked blocks of length-prefixed chunks
		String[] table = new String[52];
		int count = 0;
		setStringTable(new String[3]);
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 4;
		int offset = -1;
		int salt = 14;
		boolean secondBlock = false;
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 95; break;
					case 1: mask = 11; break;
					case 2: mask = 14; break;
					case 3: mask = 41; break;
					case 4: mask = 106; break;
					case 5: mask = 72; break;
					default: mask = 89; break;
				}
				chars[index] = (char) (chars[index] ^ (salt ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			if (secondBlock) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 7;
			offset = -1;
			salt = 124;
			secondBlock = true;
		}
		// keys is final and assigned only here, once per class load.
		keys = table;
	}
	private static final String[] keys;
	


	/**
	 * Loads the scene file (of the type, any when null) and keeps its tree of nodes and shapes as the context's root
	 * property (see {@link Context3#ROOT}); what goes wrong is reported to the listener. False when there is no
	 * context or the file holds no scene.
	 */
	public boolean loadInto(String file, Context3 context, String fileType) {
		if (context == null) {
			return false;
		}
		// Unlike importScene, no layers or items are created and nothing is pruned; the whole
		// parsed tree is stored, and the result of setValue becomes the return value.
		SceneNode2 tree = loadDocument(file, fileType);
		if (tree == null) {
			return false;
		}
		return context.setValue(Context3.ROOT, tree, true);
	}
}
