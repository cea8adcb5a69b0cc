/*
 * Fetches a universe outline with a REST GET and emits one output record per outline item. run
 * builds the request from the configuration and hands it to runTask, which passes result packets
 * to handleTaskResult; run then walks the gathered trees. Each packet carries flattened field
 * names such as folder_…, folder_1_… and item_2_…, which parseFolders and parseItems rebuild into
 * FolderNode and ItemNode trees by stripping prefixes and recursing. addFolder and addItem emit
 * items depth-first, children before their parents, and the universe type goes only on the first
 * record.
 */
package RenleZo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * This is the source class that gets universe outline
 */
public class UniverseOutlineSource implements Source, TaskResultHandler {
	/**
	 * Holds one root per received packet, in arrival order; run reads them only after runTask
	 * returns.
	 */
	private ArrayList<FolderNode> folders = new ArrayList<FolderNode>();
	private TaskContext context;
	private String universeType = null;
	private String universeName = null;
	
	// Runs the request for the universe outline; every packet received
	// is passed back to handleTaskResult(), then the gathered folders are sent out.
	@Override
	public void run(TaskContext context) throws StackException {
		this.context = context;

		// Get Universe Outline
		XmlElement requestProperties = context.createElement();
		StringUtils.copyProperties(
				context.getConfiguration(), requestProperties, false);
		// The URL becomes the configured url, then /sl/v1/universes/, then the universeid
		// property: a base "X" and an id of 7 give "X/sl/v1/universes/7".
		requestProperties.set("url", StringUtils.format(
				"{0}/sl/v1/universes/{1}", new String[] {
						requestProperties.get("url"),
						requestProperties.get("universeid") }));
		requestProperties.set("repeatelementxpath",
				"/universe/outline/folder");
		requestProperties.set("requesttype", "get"); 

		// These attributes name the /universe/type element and the field name universetype, which
		// handleTaskResult reads back.
		requestProperties.setAttribute("elementpath",
				"/universe/type");
		requestProperties.setAttribute("elementname",
				"universetype");

		context.runTask(new RestRequestTask(), requestProperties, this);
		
		// with these folders gathered, we handle them by calling methods below
		for (FolderNode folder : folders)
			addFolder(folder);
	}
	
	/**
	 * This gets called back when a data packet is received.
	 * we need to parse the packet in this method
	 */
	@Override
	public void handleTaskResult(XmlElement requestProperties) throws StackException {
		
		// Each packet gets its own root, whose items come from the packet's top-level item_ fields
		// and whose subfolders come from its folder_ fields.
		FolderNode root = new FolderNode();
		root.addSubfolders(parseFolders(root, requestProperties));
		folders.add(root);
		
		// The type and the name keep the first non-empty value seen across packets.
		if (universeType == null && !StringUtils.isNullOrEmpty(requestProperties.get("universetype")))
			universeType = requestProperties.get("universetype");
		
		if (universeName == null && !StringUtils.isNullOrEmpty(requestProperties.get("universename")))
			universeName = requestProperties.get("universename");
	}
	
	private Vector<FolderNode> parseFolders(FolderNode folderNode, XmlElement requestProperties) throws StackException {
		
		Vector<FolderNode> folders = new Vector<FolderNode>();
		
		// Numbered folders are only looked for when folder_name is present, but the items of this
		// level are parsed in either case.
		String parentItem = requestProperties.get("folder_name");
		int folderIndex = 1;
		
		// An unnumbered folder is read first, then the numbered ones (folder_1_, folder_2_, ...)
		if (parentItem != null) {
			XmlElement rootFolderFields = context.createElement();
			
			// Index 7 is the character after "folder_", so folder_name and folder_item_id are kept
			// as name and item_id, while folder_1_name is skipped. Nested folder_folder_ fields
			// therefore recurse one level down.
			String[] names = requestProperties.findNames("folder_*");
			for (String name : names) {
				
				// Only the unnumbered fields (not followed by a digit) belong to this folder
				boolean isUnnumberedField = name.length() > 7 && !StringUtils.isNumeric(name.substring(7, 8));
				
				if (isUnnumberedField) {
					String objName = name.substring(7);
					rootFolderFields.set(objName, requestProperties.get(name));
				}
			}
			
			FolderNode rootFolder0 = new FolderNode();
			folders.add(rootFolder0);
			rootFolder0.addSubfolders(parseFolders(rootFolder0, rootFolderFields));

			// The numbered folders if they exist
			while (requestProperties.get("folder_" + folderIndex + "_name") != null) {
				// The scan stops at the first missing folder_N_name: with folder_1_name and
				// folder_3_name but no folder_2_name, only folder 1 is read. Inside it,
				// folder_1_id becomes id.
				XmlElement xe = context.createElement();
				String baseName = "folder_" + folderIndex + "_";
				names = requestProperties.findNames(baseName + "*");
				
				for (String name : names) {
					String objName = name.substring(baseName.length());
					xe.set(objName, requestProperties.get(name));
				}
				
				FolderNode rootFolder = new FolderNode();
				folders.add(rootFolder);
				rootFolder.addSubfolders(parseFolders(rootFolder, xe));
				folderIndex++;
			}
		}
		
		// Items are read from the same element, so each folder's own item_ fields become its
		// items.
		folderNode.addItems(parseItems(requestProperties));
	
		return folders;
	}
	
	private Vector<ItemNode> parseItems(XmlElement requestProperties) throws StackException {

		Vector<ItemNode> items = new Vector<ItemNode>();
		int itemIndex = 1;

		// Same parsing method as above
		if (requestProperties.get("item_id") != null) {
			XmlElement xe = context.createElement();
			// Index 5 follows "item_", so item_name gives name and item_item_id gives item_id,
			// which the recursive call on item0 turns into child items. item_1_id is left to the
			// numbered loop.
			String[] names = requestProperties.findNames("item*");
			for (String name : names) {
				
				// Same parsing method as above
				boolean isUnnumberedField = name.length() > 5 && !StringUtils.isNumeric(name.substring(5, 6));
				if (isUnnumberedField) {
					String objName = name.substring(5);
					xe.set(objName, requestProperties.get(name));
				}
			}
			
			ItemNode item0 = new ItemNode(xe.get("id"), xe.get("name"), xe.get("type"), xe.get("datatype"), xe.get("path"), xe.get("description"));
			items.add(item0);
			item0.addChildren(parseItems(xe));

			// The loop stops at the first missing item_N_id.
			while (requestProperties.get("item_" + itemIndex + "_id") != null) {
				String baseName_ = "item_" + itemIndex + "_";
				// Fields after item_N_ and after item_N@ are both copied with that prefix
				// stripped, so item_2_name and item_2@name both give name. The length checks drop
				// a bare prefix.
				String baseName0 = "item_" + itemIndex + "@";
				
				XmlElement xe0 = context.createElement();
				names = requestProperties.findNames(baseName_ + "*");
				for (String name : names) {
					if (name.length() > baseName_.length()) {
						String objName = name.substring(baseName_.length());
						xe0.set(objName, requestProperties.get(name));
					}
				}
				names = requestProperties.findNames(baseName0 + "*");
				for (String name : names) {
					if (name.length() > baseName0.length()) {
						String objName = name.substring(baseName0.length());
						xe0.set(objName, requestProperties.get(name));
					}
				}
				
				ItemNode item = new ItemNode(xe0.get("id"), xe0.get("name"), xe0.get("type"), xe0.get("datatype"), xe0.get("path"), xe0.get("description"));
				items.add(item);
				item.addChildren(parseItems(xe0));
				
				itemIndex++;
			}
		}

		return items;
	}
	
	private void addFolder(FolderNode folder) throws StackException


	{
		// Subfolders are emitted before this folder's own items.
		for (FolderNode subFolder : folder.getSubfolders())
			addFolder(subFolder);
		
		for (ItemNode item : folder.getItems())
			addItem(item);
	}
	
	private void addItem(ItemNode item) throws StackException


	{
		// Children are pushed before their parent, so a parent's record follows all its
		// descendants.
		for (ItemNode childItem : item.getChildren())
			addItem(childItem);
		
		// send out records
		context.getOutput().setValues(new HashMap());
		// Output values and children are reset so each record starts empty, and the optional
		// fields are set only when non-empty.
		context.getOutput().setChildren(new Vector());

		context.setField("itemid", item.getId()); 
		context.setField("itemname", item.getName());
		context.setField("itemtype", item.getType());
		if (!StringUtils.isNullOrEmpty(item.getPath()))
			context.setField("itempath", item.getPath());
		if (!StringUtils.isNullOrEmpty(item.getDatatype()))
			context.setField("itemdatatype", item.getDatatype());
		if (!StringUtils.isNullOrEmpty(item.getDescription()))
			context.setField("itemdescription", item.getDescription());

		// the universe type is only sent with the first record
		if (universeType != null)
		{
			context.setField("universetype", universeType);
			universeType = null;
		}
		
		context.pushRecord();
	}

	@Override
	public String getName() {
		return null;
	}
	
	/**
	 * A plain container whose lists are returned directly, not copied.
	 */
	class FolderNode {
		private Vector<FolderNode> subfolders = new Vector<FolderNode>();
		private Vector<ItemNode> items = new Vector<ItemNode>();

		public FolderNode() {
			
		}
		
		public void addSubfolders(Vector<FolderNode> subfolders) {
			this.subfolders.addAll(subfolders);
		}
		
		public void addItems(Vector<ItemNode> items) {
			this.items.addAll(items);
		}
		
		public Vector<FolderNode> getSubfolders() {
			return subfolders;
		}
		
		public Vector<ItemNode> getItems() {
			return items;
		}
	}
	
	class ItemNode {
		private final String id, name, type, datatype;
		private String path, description;
		private Vector<ItemNode> children;
		
		public ItemNode(String id, String name, String type, String datatype, String path, String description) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.datatype = datatype;
			if ( path != null)
				this.path = path;
			if ( description != null)
				this.description = description;
			this.children = new Vector<ItemNode>();
		}
		
		public void addChildren(Vector<ItemNode> children) {
			this.children.addAll(children);
		}
		
		public Vector<ItemNode> getChildren() {
			return children;
		}
		
		public String getId() {
			return id;
		}
		
		public String getName() {
			return name;
		}
		
		public String getType() {
			return type;
		}
		
		public String getDatatype() {
			return datatype;
		}
		
		public String getPath() {
			return path;
		}
		
		public String getDescription() {
			return description;
		}
	}	
}
