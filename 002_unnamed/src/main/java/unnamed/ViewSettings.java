package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ViewSettings {
	public static final int MIN_SIZE = 20,MAX_SIZE = 250;
	public static final int MIN_WIDTH = 20,MAX_WIDTH = 250;
	public static final int DEFAULT_STEP = 10;
	public static final int MAX_SCALE = 300;
	public static final int MAX_ANGLE = 30;
	private static final ViewSettings INSTANCE;
	private static final String STRINGS[];
	// the string table is stored encoded and decoded chunk by chunk on class load
	static{
		String[] strings = new String[39];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0017';
		int position = -1;
		while ( true ){
			position++;
			strings[count++] = decodeString(data.substring(position, position + chunkLength), 77);
			if ( (position += chunkLength) < dataLength ){
				chunkLength = data.charAt(position);
				continue;
			}
			break;
		}
		data = "";
		dataLength = data.length();
		chunkLength = '\u0006';
		position = -1;
		while ( true ){
			position++;
			strings[count++] = decodeString(data.substring(position, position + chunkLength), 13);
			if ( (position += chunkLength) < dataLength ){
				chunkLength = data.charAt(position);
				continue;
			}
			break;
		}
		STRINGS = strings;
		INSTANCE = new ViewSettings();
	}
	private static String decodeString(String chunk,int seed){
		char[] chars = chunk.toCharArray();
		int index = 0;
		do{
			int key;
			switch(index % 7){
			case 0: key = 73; break;
			case 1: key = 13; break;
			case 2: key = 88; break;
			case 3: key = 92; break;
			case 4: key = 82; break;
			case 5: key = 26; break;
			default: key = 111; break;
			}
			chars[index] = (char) (chars[index] ^ (seed ^ key));
			index++;
		}while ( index < chars.length );
		return new String(chars).intern();
	}
	public static ViewSettings getInstance(){
		return INSTANCE;
	}
	protected boolean defaultState = true;
	protected boolean showAxes = true;
	protected boolean showGrid = false;
	protected boolean showLabels = true;
	protected float scale = 1.0f;
	protected float minZoom = 0.1f;
	protected float maxZoom = 10f;
	protected float rotationSpeed = 2.0f;
	protected float moveSpeed = 2.0f;
	protected float lineWidth = 5.0f;
	protected float fontSize = 18f;
	protected String label = null;
	protected int selectedIndex = -1;
	protected float alpha = 1.0f;
	protected float ambient = 1.0f;
	protected float shininess = 8.0f;
	protected String fontName = STRINGS[37];
	protected int faceIndex = -1;
	protected float lightIntensity = 1.0f;
	protected int displayMode = 0;
	public boolean isShowAxes(){
		return this.showAxes;
	}
	public boolean isShowGrid(){
		return this.showGrid;
	}
	public boolean isShowLabels(){
		return this.showLabels;
	}
	public float getScale(){
		return this.scale;
	}
	public float getMinZoom(){
		return this.minZoom;
	}
	public float getMaxZoom(){
		return this.maxZoom;
	}
	public float getMoveSpeed(){
		return this.moveSpeed * 0.01f;
	}
	public float getRotationSpeed(){
		return this.rotationSpeed;
	}
	public String getLabel(){
		return this.label;
	}
	public int getSelectedIndex(){
		return this.selectedIndex;
	}
	public float getLineWidth(){
		return this.lineWidth;
	}
	public float getFontSize(){
		return this.fontSize;
	}
	public float getAlpha(){
		return this.alpha;
	}
	public float getAmbient(){
		return this.ambient;
	}
	public float getShininess(){
		return this.shininess;
	}
	public String getFontName(){
		return this.fontName;
	}
	public int getFaceIndex(){
		return this.faceIndex;
	}
	public float getLightIntensity(){
		return this.lightIntensity;
	}
	public int getDisplayMode(){
		return this.displayMode;
	}
	public void setShowAxes(boolean show){
		this.showAxes = show;
		this.defaultState = false;
	}
	public void setShowGrid(boolean show){
		this.showGrid = show;
		this.defaultState = false;
	}
	public void setShowLabels(boolean show){
		this.showLabels = show;
		this.defaultState = false;
	}
	public void setScale(float scale){
		this.scale = scale;
		this.defaultState = false;
	}
	public void setMinZoom(float zoom){
		this.minZoom = zoom;
		this.defaultState = false;
	}
	public void setMaxZoom(float zoom){
		this.maxZoom = zoom;
		this.defaultState = false;
	}
	public void setMoveSpeed(float speed){
		this.moveSpeed = speed;
		this.defaultState = false;
	}
	public void setRotationSpeed(float speed){
		this.rotationSpeed = speed;
		this.defaultState = false;
	}
	public void setLabel(String text){
		this.label = text;
		this.defaultState = false;
	}
	public void setSelectedIndex(int level){
		this.selectedIndex = level;
		this.defaultState = false;
	}
	public void setLineWidth(float width){
		this.lineWidth = width;
		this.defaultState = false;
	}
	public void setFontSize(float size){
		this.fontSize = size;
		this.defaultState = false;
	}
	public void setAlpha(float alpha){
		this.alpha = alpha;
		this.defaultState = false;
	}
	public void setAmbient(float ambient){
		this.ambient = ambient;
		this.defaultState = false;
	}
	public void setShininess(float shine){
		this.shininess = shine;
		this.defaultState = false;
	}
	public void setFontName(String name){
		this.fontName = name;
		this.defaultState = false;
	}
	public void setFaceIndex(int index){
		this.faceIndex = index;
		this.defaultState = false;
	}
	public void setLightIntensity(float intensity){
		this.lightIntensity = intensity;
		this.defaultState = false;
	}
	public void setDisplayMode(int mode){
		this.displayMode = mode;
		this.defaultState = false;
	}
	/** The units and sizes of the display settings dialog, in metres. */
	protected boolean metricUnits = true;
	protected boolean imperialUnits = false;
	protected boolean customUnits = false;
	protected float width = 1.0f;
	protected float offset = 0.0f;
	protected float spacing = 0.5f;
	protected float heightFactor = 1.0f;
	protected float height = 1.0f;
	protected float depth = 0.05f;
	protected float margin = 2.0f;
	public static ViewSettings getDefault(){
		return getInstance();
	}
	public boolean isMetricUnits(){
		return this.metricUnits;
	}
	public boolean isImperialUnits(){
		return this.imperialUnits;
	}
	public boolean isCustomUnits(){
		return this.customUnits;
	}
	public float getWidth(){
		return this.width;
	}
	public float getOffset(){
		return this.offset;
	}
	public float getSpacing(){
		return this.spacing;
	}
	public float getHeightFactor(){
		return this.heightFactor;
	}
	public float getHeight(){
		return this.height;
	}
	public float getDepth(){
		return this.depth;
	}
	public float getMargin(){
		return this.margin;
	}
	public void setMetricUnits(boolean metric){
		this.metricUnits = metric;
		this.defaultState = false;
	}
	public void setImperialUnits(boolean imperial){
		this.imperialUnits = imperial;
		this.defaultState = false;
	}
	public void setCustomUnits(boolean custom){
		this.customUnits = custom;
		this.defaultState = false;
	}
	/** The index of the unit chosen in the dialog: the selected index. */
	public void setUnitIndex(int index){
		setSelectedIndex(index);
	}
	public void setWidth(float width){
		this.width = width;
		this.defaultState = false;
	}
	public void setOffset(float offset){
		this.offset = offset;
		this.defaultState = false;
	}
	public void setSpacing(float spacing){
		this.spacing = spacing;
		this.defaultState = false;
	}
	public void setHeightFactor(float factor){
		this.heightFactor = factor;
		this.defaultState = false;
	}
	public void setHeight(float height){
		this.height = height;
		this.defaultState = false;
	}
	public void setDepth(float depth){
		this.depth = depth;
		this.defaultState = false;
	}
	public void setMargin(float margin){
		this.margin = margin;
		this.defaultState = false;
	}
	/** The font family chosen in the dialog's language box. */
	public void setLanguage(String family){
		setFontName(family);
	}
	/** Bit 1 shows the labels, bit 2 the grid. */
	public void setDrawFlags(int flags){
		setShowLabels((flags & 1) != 0);
		setShowGrid((flags & 2) != 0);
	}
	public ViewSettings(){
		this.defaultState = true;
	}
	public void saveTo(Element parent,String tagBase){
		Document doc = parent.getOwnerDocument();		
		if ( this.defaultState ) return; 
		Element itemProp = doc.createElement(tagBase);
		parent.appendChild(itemProp);
		Element itemShowAxes = doc.createElement(STRINGS[34]);itemShowAxes.appendChild(doc.createTextNode(String.valueOf(this.showAxes?1:0)));itemProp.appendChild(itemShowAxes);
		Element itemShowGrid = doc.createElement(STRINGS[4]);itemShowGrid.appendChild(doc.createTextNode(String.valueOf(this.showGrid?1:0)));itemProp.appendChild(itemShowGrid);
		Element itemShowLabels = doc.createElement(STRINGS[11]);itemShowLabels.appendChild(doc.createTextNode(String.valueOf(this.showLabels?1:0)));itemProp.appendChild(itemShowLabels);
		Element itemScale = doc.createElement(STRINGS[26]);itemScale.appendChild(doc.createTextNode(String.valueOf(this.scale)));itemProp.appendChild(itemScale);
		Element itemMinZoom = doc.createElement(STRINGS[23]);itemMinZoom.appendChild(doc.createTextNode(String.valueOf(this.minZoom)));itemProp.appendChild(itemMinZoom);
		Element itemMaxZoon = doc.createElement(STRINGS[13]);itemMaxZoon.appendChild(doc.createTextNode(String.valueOf(this.maxZoom)));itemProp.appendChild(itemMaxZoon);
		Element itemRotationSpeed = doc.createElement(STRINGS[14]);itemRotationSpeed.appendChild(doc.createTextNode(String.valueOf(this.rotationSpeed)));itemProp.appendChild(itemRotationSpeed);
		Element itemMoveSpeed = doc.createElement(STRINGS[38]);itemMoveSpeed.appendChild(doc.createTextNode(String.valueOf(this.moveSpeed)));itemProp.appendChild(itemMoveSpeed);
		Element itemLineWidth = doc.createElement(STRINGS[29]);itemLineWidth.appendChild(doc.createTextNode(String.valueOf(this.lineWidth)));itemProp.appendChild(itemLineWidth);
		Element itemFontSize = doc.createElement(STRINGS[9]);itemFontSize.appendChild(doc.createTextNode(String.valueOf(this.fontSize)));itemProp.appendChild(itemFontSize);
		Element itemDisplayMode = doc.createElement(STRINGS[18]);itemDisplayMode.appendChild(doc.createTextNode(String.valueOf(this.displayMode)));itemProp.appendChild(itemDisplayMode);
		if ( this.label != null ){
			Element itemLabel = doc.createElement(STRINGS[28]);itemLabel.appendChild(doc.createTextNode(this.label));itemProp.appendChild(itemLabel);
		}
		Element itemSelectedIndex = doc.createElement(STRINGS[27]);itemSelectedIndex.appendChild(doc.createTextNode(String.valueOf(this.selectedIndex)));itemProp.appendChild(itemSelectedIndex);
		Element itemAlpha = doc.createElement(STRINGS[0]);itemAlpha.appendChild(doc.createTextNode(String.valueOf(this.alpha)));itemProp.appendChild(itemAlpha);
		Element itemAmbient = doc.createElement(STRINGS[36]);itemAmbient.appendChild(doc.createTextNode(String.valueOf(this.ambient)));itemProp.appendChild(itemAmbient);
		Element itemShininess = doc.createElement(STRINGS[17]);itemShininess.appendChild(doc.createTextNode(String.valueOf(this.shininess)));itemProp.appendChild(itemShininess);
		if ( this.fontName != null ){
			Element itemFontName = doc.createElement(STRINGS[19]);itemFontName.appendChild(doc.createTextNode(this.fontName));itemProp.appendChild(itemFontName);			
		}
		Element itemFaceIndex = doc.createElement(STRINGS[32]);itemFaceIndex.appendChild(doc.createTextNode(String.valueOf(this.faceIndex)));itemProp.appendChild(itemFaceIndex);
		Element itemLightIntensity = doc.createElement(STRINGS[2]);itemLightIntensity.appendChild(doc.createTextNode(String.valueOf(this.lightIntensity)));itemProp.appendChild(itemLightIntensity);		
	}
	public void loadFrom(Element parent,String tagBase){
		PaletteCounter paletteCounters[] = Painter.getCounters();		
		Element itemProp = XmlUtils.getFirstTag(parent,tagBase);
		if ( itemProp == null ) return;
		String strShowAxes = XmlUtils.getTagText(itemProp,STRINGS[15]);
		if ( strShowAxes != null ){
			if ( strShowAxes.equals("") ){
				this.showAxes = true;
				if ( paletteCounters == null ) this.showAxes = false;
			}else{
				this.showAxes = false;
			}
		}
		String strShowGrid = XmlUtils.getTagText(itemProp,STRINGS[20]);
		if ( strShowGrid != null ){
			if ( strShowGrid.equals("") ){
				this.showGrid = true;
				if ( paletteCounters == null ) this.showGrid = false;
			}else{
				this.showGrid = false;
			}
		}
		String strShowLabels = XmlUtils.getTagText(itemProp,STRINGS[7]);
		if ( strShowLabels != null ){
			if ( strShowLabels.equals("") ){
				this.showLabels = true;
				if ( paletteCounters == null ) this.showLabels = false;
			}else{
				this.showLabels = false;
			}
		}		
		String strScale = XmlUtils.getTagText(itemProp,STRINGS[35]);
		if ( strScale != null ){
			float scale = Float.parseFloat(strScale);
			float scaleCentimeters = new Measure<>(UnitSystem.METRE, scale).to(UnitSystem.CENTIMETER).floatValue();
			if ( scaleCentimeters < 20.0f || scaleCentimeters > 250.0f ) scale = new Measure<>(UnitSystem.CENTIMETER, 20.0f + 230.0f * (scale / 100f)).to(UnitSystem.METRE).floatValue();
			this.scale  = scale;
		}
		String strMinZoom = XmlUtils.getTagText(itemProp,STRINGS[16]);
		if ( strMinZoom != null ){
			float minZoom = Float.parseFloat(strMinZoom);
			if ( minZoom < 0 || minZoom > 1){
				minZoom = minZoom / 100f;
				if ( minZoom < 0.01f ) minZoom = 0.01f;
				if ( minZoom > 0.29999998f ) minZoom = 0.29999998f;
			}
			this.minZoom  = minZoom;
		}
		String strMaxZoom = XmlUtils.getTagText(itemProp,STRINGS[1]);
		if ( strMaxZoom != null ){
			this.maxZoom  = Float.parseFloat(strMaxZoom);
		}
		String strRotationSpeed = XmlUtils.getTagText(itemProp,STRINGS[5]);
		if ( strRotationSpeed != null ) this.rotationSpeed = Float.parseFloat(strRotationSpeed);
		String strMoveSpeed = XmlUtils.getTagText(itemProp,STRINGS[12]);
		if ( strMoveSpeed != null ) this.moveSpeed = Float.parseFloat(strMoveSpeed);
		String strFontSize = XmlUtils.getTagText(itemProp,STRINGS[6]);
		if ( strFontSize != null ) this.setFontSize(Float.parseFloat(strFontSize));
		String strLineWidth = XmlUtils.getTagText(itemProp,STRINGS[8]);
		if ( strLineWidth != null ){
			float lineWidth = Float.parseFloat(strLineWidth);
			if (lineWidth > 30.0f || lineWidth < 1.0f) lineWidth = 1.0f + (30.0f - 1.0f) * (lineWidth / 100f);
			this.lineWidth  = lineWidth;
		}
		String strDisplayMode = XmlUtils.getTagText(itemProp,STRINGS[21]);
		if ( strDisplayMode != null ) this.displayMode = Integer.parseInt(strDisplayMode);
		String strLabel = XmlUtils.getTagText(itemProp,STRINGS[3]);
		if ( strLabel != null ) this.label = strLabel;
		String strSelectedIndex = XmlUtils.getTagText(itemProp,STRINGS[31]);
		if ( strSelectedIndex != null ) this.selectedIndex = Integer.parseInt(strSelectedIndex);
		String strAlpha = XmlUtils.getTagText(itemProp,STRINGS[22]);
		if ( strAlpha != null ) this.alpha = Float.parseFloat(strAlpha);
		String strAmbient = XmlUtils.getTagText(itemProp,STRINGS[30]);
		if ( strAmbient != null ){
			float ambient = Float.parseFloat(strAmbient);
			if (ambient > 2.5f || ambient < 0.19999999f) ambient =  0.19999999f + (2.5f - 0.19999999f) * (ambient / 100f);
			this.ambient  = ambient;
		}
		String strShininess = XmlUtils.getTagText(itemProp,STRINGS[10]);
		if ( strShininess != null ) this.shininess = Float.parseFloat(strShininess);
		String strFontName = XmlUtils.getTagText(itemProp,STRINGS[33]);
		if ( strFontName != null ) this.fontName = strFontName;
		String strFaceIndex = XmlUtils.getTagText(itemProp,STRINGS[25]);
		if ( strFaceIndex != null ) this.faceIndex = Integer.parseInt(strFaceIndex);
		String strLightIntensity = XmlUtils.getTagText(itemProp,STRINGS[24]);
		if ( strLightIntensity != null ) this.lightIntensity = Float.parseFloat(strLightIntensity);
		this.defaultState = false;
	}
	// the direction marker that the point-of-view views draw in this view
	private float maxDistance = 100.0F;
	private boolean markerShown = true;
	private boolean markerForced;
	private float markerDistance = -1.0F;
	/** The distance up to which the stations' nodes are opened from the views; 0 or less for never. */
	public float getMaxDistance(){
		return maxDistance;
	}
	public void setMaxDistance(float distance){
		this.maxDistance = distance;
	}
	public boolean isMarkerShown(){
		return markerShown;
	}
	public void setMarkerShown(boolean shown){
		this.markerShown = shown;
	}
	/** Whether the marker is drawn even when it is switched off. */
	public boolean isMarkerForced(){
		return markerForced;
	}
	public void setMarkerForced(boolean forced){
		this.markerForced = forced;
	}
	/** The marker's length; -1 for the application's default. */
	public float getMarkerDistance(){
		return markerDistance;
	}
	public void setMarkerDistance(float distance){
		this.markerDistance = distance;
	}
}
