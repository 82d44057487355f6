package unnamed;

import annotations.Nullable2;
import geometry.Point22;
import geometry.Point3;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;

public class CalendarView extends JLayeredPane 
implements SequenceListener, 
MouseListener,
MouseMotionListener,
MouseWheelListener,
KeyListener,
ComponentListener, KeyFilter, DocumentListener2
{
	protected static final boolean debug = false;
    public static int headerWidth;
    public static int topBandHeight;
    public static int subHeaderHeight;
    public static int headerHeight;
    public static int gridTop;
    public static int eventSpacing;
    public static int eventHeight;
    public static int eventFontSize;
    int pressedKeyCode = -1;
    
    Calendar selectionStart = Calendar.getInstance();
    Calendar selectionEnd = Calendar.getInstance();
    
    protected DrawContext viewModel = new DrawContext(this, DateUtil.MONTHLY);
	
	protected static final int SECONDLY_COLUMNS = 12;
    protected static final int MINUTLY_COLUMNS = 12;
    protected static final int HOURLY_COLUMNS = 12;
    protected static final int HALF_DAY_COLUMNS = 7;
    protected static final int WEEKLY_COLUMNS = 5;
    protected static final int MONTHLY_COLUMNS = 12;
    protected static final int YEAR_COLUMNS = 12;
    
    protected final int daysPerWeek = 7;
    protected final int secondsPerMinute = 60;
    protected final int minutesPerHour = 60;
    protected final int hoursPerDay = 24;
    protected final int weekdayCount = 7;
    protected final int monthsPerYear = 12;
    protected final int weeksPerYear = 52;
    
    Calendar currentDate = Calendar.getInstance();
    protected Color backgroundColor = new Color(255, 255, 255);

    protected AffineTransform transform = new AffineTransform();

    protected Point22 dragOrigin = new Point22();
    protected Point22 releasePoint = new Point22();

    protected Calendar pressDate =  null;
    protected int pressButton;
    
    protected MainFrame host = null;

	public DrawContext getViewModel() {
		return viewModel;
	}

	public static int dateToPixel(Calendar date, Calendar currentDate, DateUtil drawPeriod, int canvasWidth) {
        if (date == null) return -1;
        
        long dateSeconds = date.getTimeInMillis() / 1000;
        long currentSeconds = currentDate.getTimeInMillis() / 1000;
        long diffSeconds = dateSeconds - currentSeconds;
        return (int)( (double)diffSeconds / (double)drawPeriod.getSpanSeconds(currentDate)   *  canvasWidth );
    }

    /** The x of the date on a time line whose base date is at x = offset, at scale pixels per minute; offset for no date. */
    public static double toPixels(Calendar date, Calendar base, double scale, int offset) {
        if (date == null || base == null) return offset;
        double minutes = (date.getTimeInMillis() - base.getTimeInMillis()) / 60000.0;
        return offset + minutes * scale;
    }

    public static Calendar pixelToDate(double x, Calendar currentDate, DateUtil drawPeriod, int canvasWidth) {
    	int canvasWidth2 = canvasWidth-headerWidth;
    	
        double fractionAcross = x;
        double portionOfPeriod = fractionAcross * (double) drawPeriod.getSpanSeconds(currentDate)  / (double)canvasWidth2;
        long startTimeSeconds = currentDate.getTimeInMillis() / 1000;
        long milliseconds = 1000L * (startTimeSeconds + (long)portionOfPeriod);
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(milliseconds);
        return result;
    }
    
    public Calendar getCurrentDate() {
		return currentDate;
	}

	/** The layout of the view: its drawing period, the number of periods it shows and its width. */
	public Layout2 getLayoutInfo() {
		Layout2 layout = new Layout2();
		layout.unit = viewModel.period;
		layout.unitCount = viewModel.columnCount;
		layout.setWidth(getWidth());
		return layout;
	}

	public void setCurrentDate(Date jsEvent) {
		this.currentDate.setTime(jsEvent);
		Calendar c  = nextPeriodStart(currentDate, viewModel.period, -viewModel.columnCount/2);
		this.currentDate.setTime(c.getTime());
	}

	public MainFrame getHost() {
		return host;
	}

	public Resettable getSelection() {
		return selection;
	}

	protected Calendar rangeStart = Calendar.getInstance();
	protected Calendar rangeEnd = Calendar.getInstance();
    
    protected SelectionState3 selection = new SelectionState3();
    
    RootNode2 lastItem = null;
    
    Rectangle clipRect;
    
    protected JScrollPane scrollPane = null;
    
    public CalendarView(MainFrame lo) {
		super();
		host = lo;
		this.host.getSession().attach(this);
		
		setBackground(this.backgroundColor);
		        
        addMouseMotionListener(this);
        addMouseListener(this);
        addKeyListener(this);
        addMouseWheelListener(this);
        
        setFocusable(true);
        requestFocusInWindow();
        
       this.addComponentListener(new ComponentRepaintListener(this));
       this.addFocusListener(new FocusRepaintListener(this));

       this.viewportListener = new ViewportRectListener(this);
       
       transform.setToIdentity();
	}
    
    private  ChangeListener viewportListener;
    
    public void setScrollPane(JScrollPane p) 
    { 
		if (scrollPane != null)
		{
			scrollPane.getViewport().removeChangeListener(this.viewportListener);
		}
    	
    	scrollPane = p; 
    	
    	if (scrollPane != null) {
    		scrollPane.getViewport().addChangeListener(viewportListener);
    	}
    }
    
    @Override
    public void paint(Graphics g) {
    	updatePreferredSize();
        this.update(g);
        super.paint(g);
    }
    
    @Override
    public void update(Graphics g) {
        Image buffer = null;
        Rectangle clip = g.getClipBounds();
        
        // Clear with component background
        Graphics g2 = g;
        g2.setColor(getBackground());
        g2.fillRect(0, 0, clip.width, clip.height);

        g2.setColor(getForeground());

        // Move origin to clip rectangle origin
        g2.translate(-clip.x, -clip.y);

        Graphics2D g2d = (Graphics2D) g2;

        // Set rendering hints for better quality
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        paintOverlay(true, getMousePosition(true),  g2d, selection);

        g2d.setTransform(new AffineTransform());
        g2d.drawImage(buffer, clip.x, clip.y, this);
    }

    protected Point3  getMousePoint() {
    	  Point p = this.getMousePosition(true);
          if (p != null) {
        	  return new Point3(p.x, p.y);
          }
          return null;
    }
    
    protected void updatePreferredSize() {
        // Set preferred size so it grows vertically
        this.setPreferredSize(new Dimension(getWidth(), getContentHeight()));
        this.revalidate();
    }
    
    protected boolean paintOverlay(boolean all, Point p, Graphics2D g2d, Resettable selection)
    {
    	Diagnostics[] g = Project.getDiagnostics();
    	if (selection instanceof SelectionState3 && g == null)
    	{
    		SelectionState3 s3 = (SelectionState3) selection;
    		boolean somethingDirty = false;
    		
	    	updateLabels();
	    	
	    	Project pp = host != null ? host.getSession() : null;
	    	if (pp != null) {
	    		 
	    		 int scrollX = 0, scrollY = 0;
	    		  if (clipRect != null) {
	    			  scrollX = clipRect.x;
	    			  scrollY = clipRect.y;
	    		  }
	    		  
	    		  Point3 p3 = null;
	    		  if (p != null)
	    		  {
	    			  p3 = new Point3(p.x,p.y);
	    		  } else {
	    			  p3 = new Point3(0,0);
	    		  }
	    		  p3.add(new Point3(scrollX, scrollY));
	    		  
	    		  Color lineColor = new Color(100, 150, 0);
	    		  Stroke lineStroke = new BasicStroke(1.0f);
	    		  Composite lineComposite = null;
	    		  float[] dashPattern = {5};
       		   	  Stroke dashedStroke = new BasicStroke(1.0f,
       		                             BasicStroke.CAP_ROUND,
       		                             BasicStroke.JOIN_MITER,
       		                             10.0f, dashPattern, 0.0f);

       		   	  if (all)
       		   	  {
       		   		paintShading(g2d, currentDate);
       		   	  }
           		  if (pp.paintBackground(all, p3, g2d, currentDate, viewModel, s3, getWidth()))
           		  {
           			 somethingDirty = true;
           		  }
           		  
           		  if (pp.paintItems(all, p3, g2d, currentDate, viewModel, s3, getWidth()))
           		  {
           			 somethingDirty = true;
           		  }
           		  
           		  if (pp.paintLabels(all, p3, g2d, currentDate, viewModel, s3, getWidth()))
           		  {
           			 somethingDirty = true;
           		  }

           		  if (pp.paintHighlights(all, p3, g2d, currentDate, viewModel, s3, getWidth()))
           		  {
           			 somethingDirty = true;
           		  }
           		  
           		  if (all) {
           		if ((int) p3.x >= headerWidth) {
           			  GeometryUtil.drawLine(g2d, new Point22(scrollX+(int) p3.x, scrollY+gridTop),
          			   		            new Point22(scrollX+(int) p3.x, (int) p3.y),
          			   		            lineColor,
          			   		            dashedStroke,
          			   		            lineComposite);
           			  
           			  GeometryUtil.drawLine(g2d, new Point22(scrollX, (int) p3.y),
          			   		            new Point22(scrollX+(int) p3.x, (int) p3.y),
          			   		            lineColor,
          			   		            dashedStroke,
          			   		            lineComposite);
           		}
           		  
           		  int selX2 = headerWidth+ dateToPixel(rangeEnd, currentDate, viewModel.period, getWidth() -headerWidth);
           		  if (selX2 >= headerWidth) 
           		  {
	           		  Color lineColor2 = new Color(0,0,255);
	           		  
	           		  GeometryUtil.drawLine(g2d, new Point22(scrollX+selX2, scrollY+gridTop),
	          			   		            new Point22(scrollX+selX2, getHeight()),
	          			   		            lineColor2,
	          			   		            dashedStroke,
	          			   		            lineComposite);
           		  }
           		  
           		  int selX = headerWidth+ dateToPixel(rangeStart, currentDate, viewModel.period, getWidth() -headerWidth);
           		  if (selX >= headerWidth) 
           		  {
	           		  Color lineColor1 = new Color(200,100,100);
	           		  
	           		  GeometryUtil.drawLine(g2d, new Point22(scrollX+selX, scrollY+gridTop),
	          			   		            new Point22(scrollX+selX, getHeight()),
	          			   		            lineColor1,
	          			   		            dashedStroke,
	          			   		            lineComposite);
           		  }
           		  }
	    	}
      
	    	if (all){
	           paintCalendarGrid(g2d, currentDate);
	    	}
    		
    		return somethingDirty;
    	} else {
    		Log.Logs.error(STRINGS[59]);
    		return false;
    	}
    }
    
      protected void updateLabels() {
          this.currentDate.getTime();
          int month = currentDate.get(Calendar.MONTH);
          int second = currentDate.get(Calendar.SECOND);
          int minute = currentDate.get(Calendar.MINUTE);
          Diagnostics[] g = Project.getDiagnostics();
          int hourOfDay = currentDate.get(Calendar.HOUR_OF_DAY);
          int year = currentDate.get(Calendar.YEAR);
          currentDate.get(Calendar.DAY_OF_MONTH);
          int weekDay2 = currentDate.get(Calendar.DAY_OF_WEEK);
          currentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
          currentDate.getActualMinimum(Calendar.DAY_OF_WEEK);
          currentDate.getActualMaximum(Calendar.WEEK_OF_MONTH);
          currentDate.get(Calendar.WEEK_OF_YEAR);
          int weekOfYear = currentDate.get(Calendar.WEEK_OF_YEAR);
          int daysInYear = currentDate.getActualMaximum(Calendar.DAY_OF_YEAR); // 365 or 366
          
          switch (viewModel.period) {
          case SECONDLY:
        	  viewModel.columnWidth = (getWidth() / 13);
              this.viewModel.columnCount = 12;
              this.viewModel.startValue = second;
              this.viewModel.startLabel = hourOfDay + STRINGS[35]+minute+
            		  STRINGS[23]+
            		  DateUtils.formatDateWith(this.currentDate.getTime(),  STRINGS[1]) +"";
              this.viewModel.endLabel = hourOfDay + STRINGS[27]+(minute+1)%60+STRINGS[8]+
                		  DateUtils.formatDateWith(this.nextPeriodStart(currentDate, DateUtil.HOURLY, 1).getTime(),  STRINGS[31]) +"";
              this.viewModel.labelColumn = this.viewModel.columnCount -1;
              if (g == null) return;
          case MINUTLY:
        	  viewModel.columnWidth = (getWidth() / 13);
              this.viewModel.columnCount = 12;
              this.viewModel.startValue = minute;
              this.viewModel.startLabel = hourOfDay + STRINGS[57]
            		  +DateUtils.formatDateWith(this.currentDate.getTime(),  STRINGS[31]) +"";
              this.viewModel.endLabel = ((hourOfDay+1)%24) + STRINGS[28]+
            		  DateUtils.formatDateWith(this.nextPeriodStart(currentDate, DateUtil.HOURLY, 1).getTime(),  STRINGS[31]) +"";
              this.viewModel.labelColumn = this.viewModel.columnCount -1;
              if (g == null) return;
          case HOURLY:
        	  viewModel.columnWidth = (getWidth() / 13);
              this.viewModel.columnCount = 12;
              this.viewModel.startValue = hourOfDay;
              this.viewModel.startLabel = this.getWeekdayName(weekDay2) + " " +DateUtils.formatDateWith(this.currentDate.getTime(),  STRINGS[31]);
              this.viewModel.endLabel = this.getWeekdayName(weekDay2+1 == 8 ? 1 : weekDay2+1) + " " +DateUtils.formatDateWith(this.nextPeriodStart(currentDate, DateUtil.HALF_DAY, 1).getTime(),  STRINGS[31]);
              this.viewModel.labelColumn = this.viewModel.columnCount -1;
              if (g == null) return;
          case HALF_DAY:
        	  viewModel.columnWidth = (getWidth() / 7);
              this.viewModel.columnCount = 7;
              this.viewModel.startValue = weekDay2;
              this.viewModel.startLabel = STRINGS[49] + weekOfYear + STRINGS[36] + year + "";
              this.viewModel.endLabel = STRINGS[55] + (weekOfYear + 1) + STRINGS[45] + year + "";
              this.viewModel.labelColumn = 1;
              if (g == null) return;
          case WEEKLY:
              this.viewModel.columnWidth = (getWidth() / 5);
              this.viewModel.columnCount = 5;
              this.viewModel.startValue = weekOfYear;
              this.viewModel.startLabel = this.getMonthName(month) + " " + year;
              this.viewModel.endLabel = this.getMonthName((month + 1) % 12) + " " + year;
              this.viewModel.labelColumn = 0;
              int startDay = weekDay2 - 2;
              if (weekDay2 != Calendar.SUNDAY) return;
              startDay = 6;
              if (g == null) return;
          case MONTHLY:
        	  this.viewModel.pixelsPerDay = (double)getWidth()/(double)daysInYear;
        	  viewModel.columnWidth = (getWidth() / 12);
              this.viewModel.columnCount = 12;
              this.viewModel.startValue = month;
              viewModel.startLabel = year+""; 
              this.viewModel.endLabel = (year+1)+""; 
              this.viewModel.labelColumn = 0;
              break;
          default:
              return;
          }
      }
      
      protected int getColumnWidth()
      {
    	  int x =  headerWidth + dateToPixel(this.addPeriod2(currentDate,  this.viewModel.period, 0), currentDate, this.viewModel.period,  getWidth() - headerWidth);
    	  
    	  int y =  headerWidth + dateToPixel(this.addPeriod2(currentDate,  this.viewModel.period, 1), currentDate, this.viewModel.period,  getWidth() - headerWidth);

    	  return y-x;
      }
      
      protected boolean paintCalendarGrid(Graphics2D g2d, Calendar currentDate2) 
      { Hashtable attributes = new Hashtable();
		  String fontType = STRINGS[65];
		  attributes.put(TextAttribute.FAMILY, fontType);
		  Color textColor = new Color(0, 0, 0);
		  attributes.put(TextAttribute.FOREGROUND, textColor);
		  Diagnostics[] g = Project.getDiagnostics();
          attributes.put(TextAttribute.SIZE, Integer.valueOf(50));
        AffineTransform at = new AffineTransform();
        at.setToIdentity();
         int offsetX = 0;
         int offsetY = 0;
         if (clipRect != null)
         {
        	 offsetX  = clipRect.x;
        	 offsetY = clipRect.y *2;
         }
        
          // 1. Draw the top header area (background + borders)
         Color fillColor = new Color(200,200,200);
         Color borderColor = new Color(0,0,200);
         Stroke borderStroke = new BasicStroke(2);
         Stroke noStroke = new BasicStroke(0);
       
       GeometryUtil.drawBox(g2d,
    		   new Point22(offsetX, offsetY),
    		   getWidth(), headerHeight,
    		   DrawStyle2.FILLED_AND_HEDGE,
    		   fillColor,
    		   borderColor,
    		   borderStroke,
    		   noStroke,
    		   null,null);
        //color within the first band of values (headerHeight)
       Color fillColor2 = new Color(220,220,220);
       GeometryUtil.drawBox(g2d,
    		   new Point22(offsetX, offsetY+headerHeight),
    		   getWidth(), gridTop - headerHeight,
    		   DrawStyle2.FILLED,
    		   fillColor2,
    		   null,
    		   null,
    		   null,
    		   null,null);
    
       Color dragColor = new Color(0,0,200);
       Stroke dragStroke = new BasicStroke(0);
       Composite drawComposite = null;
       int x0 = headerWidth;
       int cellWidth =  getColumnWidth();
       
       for (int i = 0; (g != null && i == 0) || i <  viewModel.columnCount+7; i++) {
    	  
    	    Calendar cellDate =   this.periodStart(currentDate2,   this.viewModel.period, i);
    	   
    	    int x1 =  headerWidth + dateToPixel(cellDate, currentDate2, this.viewModel.period,  getWidth() - headerWidth);
    	    
    	    if (this.viewModel.period == DateUtil.HALF_DAY) // draw day halves
    	    {
    	    	float[] dashPattern = {5};
    	    	BasicStroke dashedStroke = new BasicStroke(1.0f,
    		                             BasicStroke.CAP_ROUND,
    		                             BasicStroke.JOIN_MITER,
    		                             10.0f, dashPattern, 0.0f);
    	    	 Color dragColor2 = new Color(200,200,200);
    	    	  if (x1 >= headerWidth) {
    	    	  GeometryUtil.drawLine(g2d,
        		            new Point22(offsetX + x1+cellWidth/2, offsetY+gridTop), // p0
        		            new Point22(offsetX + x1+cellWidth/2, offsetY + getHeight()), // p1
        		            dragColor2,  // paint
        		            dashedStroke, // stroke
        		            drawComposite // alpha
        		);
    	    	}
    	    }
    	    
    	   dragColor = new Color(150,150,150);
		    dragStroke = new BasicStroke(1);
    	    
    	    if (x1 >= headerWidth) {
    	    GeometryUtil.drawLine(g2d,
        		            new Point22(offsetX + x1, offsetY+headerHeight), // p0
        		            new Point22(offsetX + x1, offsetY+getHeight()), // p1
        		            dragColor,  // paint
        		            dragStroke, // stroke
        		            drawComposite // alpha
        		);
    	    }
    	    
    	     int value = this.getCellValue(i);
    	     
    	      String timeKey =    "" + getCellLabel(value);
    	  // show text within the given header cell
    	   Color fillColor3 = new Color(0,0,0);
           Color borderColor3 = new Color(0,0,0);
           
           String fontName = STRINGS[17];
      	   boolean underlined =false;
      	   int fontStyle = Font.PLAIN;
      	   int fontSize = 18;
      float screenRotation = 0;
      int align = 1;
      Font font = new Font (fontName,fontStyle,fontSize);
      float textHeight = GeometryUtil.getTextHeight(g2d, timeKey, font);
      float textWidth = GeometryUtil.getTextWidth(g2d, timeKey, font);
      GeometryUtil.drawText(g2d,
    		  timeKey,
    		  new Point22( (double)offsetX+x1+0.5 *cellWidth-0.5 * textWidth, 
    				  offsetY+gridTop-0.5*subHeaderHeight +(0.5 * textHeight)),
        		            font,
        		            underlined,
        		            fillColor3,
        		            borderColor3,
        		            align,
        		            screenRotation,
        		            at
        		  );
       }
       
       // divider between the current and the following period in the top band
       DateUtil labelPeriod = zoomOut(DateUtil.MONTHLY);
       int x1 = headerWidth + dateToPixel(nextPeriodStart(currentDate2, labelPeriod, 1), currentDate2, this.viewModel.period, getWidth() - headerWidth);
       GeometryUtil.drawLine(g2d,
    		   new Point22(offsetX + x1, offsetY + 0),
    		   new Point22(offsetX + x1, offsetY + headerHeight),
    		   dragColor,
    		   dragStroke,
    		   drawComposite);
      
    	   Color g2 = new Color(0,0,0);
   
    	   String timeKey =   this.viewModel.startLabel;
        	 String fontName = STRINGS[53];
        	   boolean underlined =false;
        	   int fontStyle = Font.PLAIN;
        	   int fontSize = 18;
        float screenRotation = 0;
        int align = 1;
        Font font = new Font (fontName,fontStyle,fontSize);
        float textHeight = GeometryUtil.getTextHeight(g2d, timeKey, font);
        float textWidth = GeometryUtil.getTextWidth(g2d, timeKey, font);
        GeometryUtil.drawText(g2d,
      		  timeKey,
      		  new Point22( (double)offsetX+ headerWidth +  (x1-headerWidth)/2-0.5 * textWidth, 
      				  offsetY+headerHeight/2 +(0.5 * textHeight)),
          		            font,
          		            underlined,
          		            g2,
          		            g2,
          		            align,
          		            screenRotation,
          		            at
          		  );
        
     // second part of date label
 	   timeKey =   this.viewModel.endLabel;
    
        float textHeight2 = GeometryUtil.getTextHeight(g2d, timeKey, font);
        float textWidth2 = GeometryUtil.getTextWidth(g2d, timeKey, font);
        GeometryUtil.drawText(g2d,
      		  timeKey,
      		  new Point22( (double)offsetX+ x1 +  (getWidth()-x1)/2-0.5 * textWidth2, 
      				  offsetY+headerHeight/2 +(0.5 * textHeight2)),
          		            font,
          		            underlined,
          		            g2,
          		            g2,
          		            align,
          		            screenRotation,
          		            at
          		  );
      	
        Color fillColor5 = new Color(200,200,200);
        Color borderColor5 = new Color(0,0,200);
        Stroke borderStroke5 = new BasicStroke(2);
        Stroke noStroke5 = new BasicStroke(0);
      
      GeometryUtil.drawBox(g2d,
   		   new Point22(offsetX, offsetY),
   		   headerWidth, headerHeight,
   		   DrawStyle2.FILLED_AND_HEDGE,
   		   fillColor5,
   		   borderColor5,
   		   borderStroke5,
   		   noStroke5,
   		   null,null);
       //color within the first band of values (headerHeight)
      Color fillColor6 = new Color(220,220,220);
      GeometryUtil.drawBox(g2d,
   		   new Point22(offsetX, offsetY+headerHeight),
   		   headerWidth, gridTop - headerHeight,
   		   DrawStyle2.FILLED,
   		   fillColor6,
   		   null,
   		   null,
   		   null,
   		   null,null);
    	   
   if (!host.isLoaded()) {  
    	   Color fillColor7 = new Color(255,255,255);
         
         GeometryUtil.drawBox(g2d,
      		   new Point22(0.0, offsetY +gridTop),
      		   headerWidth, getHeight(),
      		   DrawStyle2.FILLED,
      		   fillColor7,
      		   null,
      		   null,
      		   null,
      		   null,null);
   }
         
        Color lineColor5 = new Color(0, 0, 0);

       Stroke stroke5 = new BasicStroke(1);
       Composite c5 = null;

       GeometryUtil.drawLine(
       g2d, new Point22(offsetX, offsetY + headerHeight),
       new Point22(offsetX+getWidth(), offsetY +headerHeight),
       lineColor5,  // paint
       stroke5, // stroke
       c5 // alpha
   );
       
       Stroke stroke7 = new BasicStroke(2);

       GeometryUtil.drawLine(
       g2d,  new Point22(offsetX, offsetY +gridTop),
       new Point22(offsetX+getWidth(), offsetY +gridTop),
       lineColor5,  // paint
       stroke7, // stroke
       c5 // alpha
   );
       
       GeometryUtil.drawLine(
       g2d,  new Point22(offsetX+headerWidth, offsetY),
       new Point22(offsetX+headerWidth, offsetY + getHeight()),
       lineColor5,  // paint
       stroke7, // stroke
       c5 // alpha
   );
       
       if (Diagnostics.current() == null)
       {
       	Project.setDiagnostics(new Diagnostics[4]);
       }

    return true;
	}
  
  protected boolean paintShading(Graphics2D g2d, Calendar currentDate2) {
      
		  Hashtable attributes = new Hashtable();
		  
		  String fontType = STRINGS[25];
		  attributes.put(TextAttribute.FAMILY, fontType);
		  Color textColor = new Color(0, 0, 0);
		  attributes.put(TextAttribute.FOREGROUND, textColor);
		  Diagnostics[] g = Project.getDiagnostics();
          attributes.put(TextAttribute.SIZE, Integer.valueOf(50));
        AffineTransform at = new AffineTransform();
        at.setToIdentity();
         int offsetX = 0;
         int offsetY = 0;
         if (clipRect != null)
         {
        	 offsetX  = clipRect.x;
        	 offsetY = clipRect.y;
        	 g2d.clearRect(offsetX*2, offsetY*2, clipRect.width, clipRect.height);
         }
        
         Color fillColor = new Color(200,200,200);
         Color borderColor = new Color(0,0,200);
         Stroke borderStroke = new BasicStroke(2);
         Stroke noStroke = new BasicStroke(0);
         Composite fillComposite = null;
         Composite dragComposite = null;
       int prevX = headerWidth;
       int x0 = headerWidth;
       
       for (int i = 0; (g != null && i == 0) || i <  viewModel.columnCount+7; i++) {
    	  
    	    Calendar cellDate =   this.periodStart(currentDate2,   this.viewModel.period, i);
    	   
    	    int x1 =  headerWidth + dateToPixel(cellDate, currentDate2, this.viewModel.period,  getWidth() - headerWidth);
    	    
    	    shading: {
    	    // weekends
    	    if (this.viewModel.period == DateUtil.HALF_DAY)
    	    {
				int dayOfWeek = cellDate.get(Calendar.DAY_OF_WEEK);
				if (dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY) break shading;
				fillCell(g2d, currentDate2, offsetY, fillColor, borderStroke, noStroke, fillComposite, dragComposite, prevX, x1, i);
				if (g == null) break shading;
    	    }
    	    
    	    // night hours
    	    if (this.viewModel.period == DateUtil.HOURLY)
    	    {
				int hour = cellDate.get(Calendar.HOUR_OF_DAY);
				if ((hour < 0 || hour > 7) && (hour < 21 || hour > 23)) break shading;
				fillCell(g2d, currentDate2, offsetY, fillColor, borderStroke, noStroke, fillComposite, dragComposite, prevX, x1, i);
				if (g == null) break shading;
    	    }
    	    
    	    if (this.viewModel.period == DateUtil.MINUTLY || this.viewModel.period == DateUtil.SECONDLY)
    	    {
				int hour = cellDate.get(Calendar.HOUR_OF_DAY);
				if ( (hour >= 0 && hour <= 7) || (hour >= 21 && hour <= 23))
	    	    {
					fillCell(g2d, currentDate2, offsetY, fillColor, borderStroke, noStroke, fillComposite, dragComposite, prevX, x1, i);
	    	    }
    	    }
    	    }
    	    
    	    prevX = x1;
       }
      
       return true;
	}
	
	private void fillCell(Graphics2D g2d, Calendar currentDate2, int offsetY, Color fillColor, Stroke borderStroke,
			Stroke noStroke, Composite fillComposite, Composite fillComposite3, int prevX, int x1, int i) {
		Color fillColor2 = new Color(200,200,200);
		Diagnostics[] g = Project.getDiagnostics();
		
	  int x = x1;
      int width;
      
      // a cell that starts left of the header is clipped to the header edge
      if (x - prevX <= 0)
      {
      Calendar cellDateEnd =   this.periodStart(currentDate2,   this.viewModel.period, i + 1);
		   
 	    int x11 =  headerWidth + dateToPixel(cellDateEnd, currentDate2, this.viewModel.period,  getWidth() - headerWidth);
 	     x = headerWidth;
 	    width = x11 - headerWidth;
 	   if (g != null) width = x - prevX;
      } else {
    	  width = x - prevX;
      }
      
	    		  GeometryUtil.drawBox(g2d,
	        		        new Point22(x, offsetY+headerHeight),
	        		        width, getHeight(),
	        		        DrawStyle2.FILLED,
	        		        fillColor,
	        		        fillColor2,
	        		        borderStroke,
	        		        noStroke,
	        		        fillComposite,
	        		        fillComposite3
	        		);
	}
	
       protected DateUtil zoomOut(DateUtil window) {
    	   Diagnostics[] g = Project.getDiagnostics();
      switch (this.viewModel.period) {
      case SECONDLY:
    	  window = (DateUtil.MINUTLY);
    	  if (g == null) return  window;
      case MINUTLY:
    	  window = (DateUtil.HOURLY);
    	  if (g == null) return  window;
      case HOURLY:
        window = (DateUtil.HALF_DAY);
        if (g == null) return  window;
      case HALF_DAY:
        window = (DateUtil.WEEKLY);
        if (g == null) return  window;
      case WEEKLY:
        window = (DateUtil.MONTHLY);
        if (g == null) return  window;
      case MONTHLY:
        window = (DateUtil.YEAR);
        if (g == null) return  window;
      case YEAR:
        window = (DateUtil.YEAR);
      }
      return  window;
   }

   protected DateUtil zoomIn(DateUtil window) {
	   Diagnostics[] g = Project.getDiagnostics();
      switch (this.viewModel.period) {
      case SECONDLY:
    	  window =( DateUtil.SECONDLY);
    	  if (g == null) return  window;
      case MINUTLY:
    	  window =( DateUtil.SECONDLY);
    	  if (g == null) return  window;
      case HOURLY:
    	  window =(DateUtil.MINUTLY);
    	  if (g == null) return  window;
      case HALF_DAY:
    	  window =(DateUtil.HOURLY);
    	  if (g == null) return  window;
      case WEEKLY:
    	  window =(DateUtil.HALF_DAY);
    	  if (g == null) return  window;
      case MONTHLY:
    	  window =(DateUtil.WEEKLY);
    	  if (g == null) return  window;
      case YEAR:
    	  window =(DateUtil.MONTHLY);
      }
      return  window;
   }

   protected Calendar addPeriod2(Calendar startDate, DateUtil window, int periods) {
	   Diagnostics[] g = Project.getDiagnostics();
      Calendar calendar = Calendar.getInstance();
      long milliseconds = 0L;

      switch (window) {
      case YEAR:
         calendar.set(startDate.get(1) + periods, startDate.get(2), startDate.get(5), startDate.get(11), startDate.get(12), startDate.get(13));
         if (g == null) return  calendar;
      case MONTHLY:
         calendar.set(startDate.get(1), startDate.get(2) + periods, startDate.get(5), startDate.get(11), startDate.get(12), startDate.get(13));
         if (g == null) return  calendar;
      case WEEKLY:
         calendar.set(startDate.get(1), startDate.get(2), startDate.get(5)+7 * periods, startDate.get(11), startDate.get(12), startDate.get(13));
         if (g == null) return  calendar;
      case HALF_DAY:
          calendar.set(startDate.get(1), startDate.get(2), startDate.get(5) + periods, startDate.get(11), startDate.get(12), startDate.get(13));
          if (g == null) return  calendar;
      case HOURLY:
          calendar.set(startDate.get(1), startDate.get(2), startDate.get(5), startDate.get(11) + periods, startDate.get(12), startDate.get(13));
          if (g == null) return  calendar;
      case MINUTLY:
    	  calendar.set(startDate.get(1), startDate.get(2), startDate.get(5), startDate.get(11), startDate.get(12) + periods, startDate.get(13));
          if (g == null) return  calendar;
      case SECONDLY:
          calendar.set(startDate.get(1), startDate.get(2), startDate.get(5), startDate.get(11), startDate.get(12), startDate.get(13) + periods);
          if (g == null) return  calendar;
      }

      return null;
   }

   protected Calendar periodStart(Calendar startDate, DateUtil window, int periods) {
	   Diagnostics[] g = Project.getDiagnostics();
      Calendar calendar = Calendar.getInstance();

      switch (window) {
      case YEAR:
         calendar.set(startDate.get(1) + periods, 0, 1, 0, 0, 0);
         if (g == null) return  calendar;
      case MONTHLY:
         calendar.set(startDate.get(1), startDate.get(2) + periods, 1, 0, 0, 0);
         if (g == null) return  calendar;
      case WEEKLY:
          // days since Monday
          int day2 = startDate.get(7) == 1 ? 6 : startDate.get(7) - 2;
         calendar.set(startDate.get(1), startDate.get(2), startDate.get(5)-day2+7*periods, 0, 0, 0);
         if (g == null) return  calendar;
      case HALF_DAY:
          calendar.set(startDate.get(1), startDate.get(2), startDate.get(5) + periods, 0, 0, 0);
          if (g == null) return  calendar;
      case HOURLY:
          calendar.set(startDate.get(1), startDate.get(2), startDate.get(5), startDate.get(11)+periods, 0, 0);
          if (g == null) return  calendar;
      case MINUTLY:
           calendar.set(startDate.get(1), startDate.get(2), startDate.get(5), startDate.get(11), startDate.get(12)+periods, 0);
          if (g == null) return  calendar;
      case SECONDLY:
          calendar.set(startDate.get(1), startDate.get(2), startDate.get(5), startDate.get(11), startDate.get(12), startDate.get(13) + periods);
          if (g == null) return  calendar;
      }

      return null;
   }
   
   public Calendar nextPeriodStart(Calendar startDate, DateUtil window, int periods) {
	   Diagnostics[] g = Project.getDiagnostics();
       Calendar calendar = Calendar.getInstance();
       long milliseconds = 0L;
       switch (window) {
       case YEAR:
          int monthsPast = 12 -  startDate.get(Calendar.MONTH);
          
          calendar.set(startDate.get(1), startDate.get(2) + monthsPast, 1, 0, 0, 0);
          if (g == null) return  calendar;
       case MONTHLY:
          calendar.set(startDate.get(1), startDate.get(2) + periods, 1, 0, 0, 0);
          if (g == null) return  calendar;
       case WEEKLY:
           int periods2 = 9 -startDate.get(Calendar.DAY_OF_WEEK);
           if (startDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
           {
        	   periods2 = 1; // move just along to the following day
           }
           
           calendar.set(startDate.get(1), startDate.get(2), startDate.get(5)+periods2, 0, 0, 0);
           if (g == null) return  calendar;
       case HALF_DAY:
           calendar.set(startDate.get(1), startDate.get(2), startDate.get(5) + periods, 0, 0, 0);
           if (g == null) return  calendar;
       case HOURLY:
           calendar.set(startDate.get(1), startDate.get(2), startDate.get(5), startDate.get(11)+periods, 0, 0);
           if (g == null) return  calendar;
       case MINUTLY:
           calendar.set(startDate.get(1), startDate.get(2), startDate.get(5), startDate.get(11), startDate.get(12)+periods, 0);
           if (g == null) return  calendar;
       case SECONDLY:
           calendar.set(startDate.get(1), startDate.get(2), startDate.get(5), startDate.get(11), startDate.get(12), startDate.get(13) + periods);
           if (g == null) return  calendar;
       }
      return null;
   }

   protected void moveDate(Calendar dateToUpdate, DateUtil window, int movement) {
	   Diagnostics[] g = Project.getDiagnostics();
      int year = dateToUpdate.get(Calendar.YEAR);
      int month = dateToUpdate.get(Calendar.MONTH);
      int dayOfMonth = dateToUpdate.get(Calendar.DAY_OF_MONTH);
      int hour = dateToUpdate.get(Calendar.HOUR_OF_DAY);
      int minute = dateToUpdate.get(Calendar.MINUTE);
      int second = dateToUpdate.get(Calendar.SECOND);

      switch (window) {
      case SECONDLY:
          second += movement;
          if (g == null)  break;
      case MINUTLY:
           minute += movement;
           if (g == null)  break;
      case HOURLY:
          hour += movement;
          if (g == null)  break;
      case HALF_DAY:
          dayOfMonth += movement;
          if (g == null)  break;
      case WEEKLY:
         dayOfMonth += 7 * movement;
         if (g == null) break;
      case MONTHLY:
         month += movement;
         break;
      default:
         break;
      }
      dateToUpdate.set(year, month, dayOfMonth, hour, minute, second);
      repaint();
   }

   protected int getContentHeight() {
	   Diagnostics[] g = Project.getDiagnostics();
      int totalHeight = 0;
      totalHeight +=   CalendarView.topBandHeight;
      totalHeight += CalendarView.subHeaderHeight;
      
     Project p = host.getSession();
     if (p == null) return  totalHeight;
      
     Iterator i =    p.getTasks().iterator();
     boolean skipCheck = g != null;
     while (skipCheck || i.hasNext())
     {
    	 skipCheck = false;
    	 TimelineTask s = (TimelineTask) i.next();
    	  
    	  if (!p.isShowAll() && s.isActive()  ||
     			p.isShowAll())
    	  {
    		  totalHeight+= CalendarView.eventSpacing; // space between tasks
    		  
    		  ArrayList segments = new ArrayList(s.getElements());
    		  
    		  int hourBlockCount = segments == null ? 0 :segments.size();
              
              int h = hourBlockCount * CalendarView.eventHeight;
              
              totalHeight+= h;
    	  }
     }
     
      return totalHeight;
   }
  
   protected int getCellValue(int position) {
      int finalValue = 0;

      switch (viewModel.period) {
      case SECONDLY:
         return (viewModel.startValue + position) % 60;
      case MINUTLY:
         return (viewModel.startValue + position) % 60;
      case HOURLY:
         return (viewModel.startValue + position) % 24;
      case HALF_DAY:
    	  finalValue = (viewModel.startValue + position);
    	  if (finalValue > 7)
    	  {
    		  finalValue =finalValue -7;
    	  }
        return finalValue ;
      case WEEKLY:
    	  finalValue = (viewModel.startValue + position) % 52;
        return finalValue == 0 ? 52 : finalValue;
      case MONTHLY:
         return (viewModel.startValue + position) % 12;
      default:
         return -1;
      }
   }

   protected String getCellLabel(int position) {
      String month = "";

      switch (viewModel.period) {
      case SECONDLY:
    	  return month + position + "";
      case MINUTLY:
    	  return month + position + STRINGS[24];
      case HOURLY:
    	  return month + position + "";
      case HALF_DAY:
    	  return  getWeekdayName(position);
      case WEEKLY:
    	  return  month  +STRINGS[55] + position;
      case MONTHLY:
    	  return getMonthName(position);
      default:
         return "";
      }
   }

   protected String getWeekdayName(int day) {
      String resultLabel = STRINGS[16];
      if (day == 2) {
         resultLabel = STRINGS[0];
      } else if (day == 3) {
         resultLabel = STRINGS[6];
      } else if (day == 4) {
         resultLabel = STRINGS[44];
      } else if (day == 5) {
         resultLabel = STRINGS[42];
      } else if (day == 6) {
         resultLabel = STRINGS[2];
      } else if (day == 7) {
         resultLabel = STRINGS[47];
      } else if (day == 1) {
         resultLabel = STRINGS[7];
      }

      return resultLabel;
   }

   protected String getMonthName(int month) {
      String monthName = STRINGS[3];
      if (month == 0) {
         monthName = STRINGS[64];
      } else if (month == 1) {
         monthName = STRINGS[48];
      } else if (month == 2) {
         monthName = STRINGS[54];
      } else if (month == 3) {
         monthName = STRINGS[52];
      } else if (month == 4) {
         monthName = STRINGS[39];
      } else if (month == 5) {
         monthName = STRINGS[33];
      } else if (month == 6) {
         monthName = STRINGS[30];
      } else if (month == 7) {
         monthName = STRINGS[10];
      } else if (month == 8) {
         monthName = STRINGS[20];
      } else if (month == 9) {
         monthName = STRINGS[13];
      } else if (month == 10) {
         monthName = STRINGS[26];
      } else if (month == 11) {
         monthName = STRINGS[15];
      }

      return monthName;
   }

   @Override
   public void componentHidden(ComponentEvent componentEvent) {
   }

   @Override
   public void componentMoved(ComponentEvent componentEvent) {
   }

   @Override
   public void componentResized(ComponentEvent componentEvent) {
   }

   @Override
   public void componentShown(ComponentEvent componentEvent) {
   }

   @Override
   public void keyPressed(KeyEvent ke) {
      int keyCode = ke.getKeyCode();
      this.repaint();
   }

   @Override
   public void keyReleased(KeyEvent ke) {
      int keyCode = ke.getKeyCode();
      this.repaint();
   }

   @Override
   public void keyTyped(KeyEvent ke) {
   }

   @Override
   public void mouseWheelMoved(MouseWheelEvent mre) {
	   Diagnostics[] g = Project.getDiagnostics();
	   if (this.pressedKeyCode != KeyEvent.VK_CONTROL) {
		   mre.setSource(scrollPane);
		    scrollPane.dispatchEvent(mre);
		    if (g == null) return;
	   }
	    
	   DateUtil windowOld = this.viewModel.period;
      int notches = mre.getWheelRotation();
      if (notches < 0) {
         String msg = STRINGS[61] + -notches + STRINGS[4];
         DateUtil window = this.zoomOut(this.viewModel.period);
         window = DateUtil.YEAR == window ?  DateUtil.MONTHLY : window;
         this.viewModel.period = window;
      }

      if (notches >= 0 || g != null) {
         String message1 = STRINGS[41] + notches + STRINGS[43];
         DateUtil window = this.zoomIn(this.viewModel.period);
         this.viewModel.period = window;
      }
      updateLabels();
      
      RootNode2 n = selection.business;
      if (n != null)
      {
    	  lastItem = n;
      }
      
      if (lastItem != null)
      {
    	   this.currentDate.setTime(lastItem.getStart().getTime());  
    	   
    	   Calendar c  = addPeriod2(currentDate, this.viewModel.period, -viewModel.columnCount/2);
    	   this.currentDate.setTime(c.getTime());
    	   
    	   if (g == null)
    	   {
    		    repaint();
     		    pressedKeyCode = -1;
    	   return;
    	   }
      }
      
      // keep the centre of the visible interval in place
      Calendar rightCorner = pixelToDate((double)(getWidth()-headerWidth), currentDate, windowOld, getWidth());
      Calendar rightCorner2 = pixelToDate((double)(getWidth()-headerWidth), currentDate, this.viewModel.period, getWidth());
      
      long x1 = rightCorner.getTimeInMillis()-currentDate.getTimeInMillis();
      long difference = (rightCorner2.getTimeInMillis()-currentDate.getTimeInMillis()-x1)/2;
      currentDate.setTimeInMillis(currentDate.getTimeInMillis()-difference);

      this.repaint();
      pressedKeyCode = -1;
   }

   @Override
   public void mouseDragged(MouseEvent me) {
      int x = (int) (me.getX() - this.dragOrigin.x);
      int y = (int) (me.getY() - this.dragOrigin.y);
      
      CalendarView self = this;
     
     Diagnostics[] _globals = Project.getDiagnostics();

     String dragOperation = "";

     RootNode2 item = selection.business;

		Calendar itemStart = Calendar.getInstance();
		Calendar itemEnd = Calendar.getInstance();
		Calendar windowStart = Calendar.getInstance();
		Calendar windowEnd = Calendar.getInstance();
		Calendar nextStart = Calendar.getInstance();
		Calendar nextEnd = Calendar.getInstance();
		
		if (selection.business != null)
		{
			itemStart = selection.business.getStart();
			itemEnd = selection.business.getEnd();
			windowStart = selection.business.getWindowStart();
			windowEnd = selection.business.getWindowEnd();
			nextStart = selection.business.getNextStart();
			nextEnd = selection.business.getNextEnd();
		}
		
	     detection: {
	     if (item != null && selection.business == selection.activity) {

		 if (selection.business.isActive()) {
				int px1 = dateToPixel(selectionStart, currentDate, viewModel.period, getWidth()-headerWidth);
				int px2 = dateToPixel(selectionEnd, currentDate, viewModel.period, getWidth()-headerWidth);
				int offset2 = 2;
				
				int xInButton = ((int)this.dragOrigin.x-headerWidth);
				// drag the left edge of the event
				if ( xInButton >= px1 - offset2 && xInButton <= px1 + offset2) {
					System.out.println(STRINGS[9]);
					dragOperation = STRINGS[56];
					if (_globals == null) break detection;
				}
				// drag the right edge of the event
				if ( xInButton >= px2 - offset2 && xInButton <= px2 + offset2) {
					System.out.println(STRINGS[50]);
					dragOperation = STRINGS[29];
					if (_globals == null) break detection;
				}
				if (xInButton <= px1 + offset2 || xInButton >= px2 - offset2) break detection;
				
				System.out.println(STRINGS[5]);
				dragOperation = STRINGS[29];
				if (_globals == null) break detection;
		 }

			new JOptionPane();
			JOptionPane.showMessageDialog(self.getHost(),
                          STRINGS[12], STRINGS[18],
                          JOptionPane.INFORMATION_MESSAGE);
              
              if (_globals != null) dragOperation = STRINGS[58];
	 } else {
		 dragOperation = STRINGS[58];
	 }
	     }

     long offsetX2 = 0;
     long duration= 0;
     
     if (selection.business != null)
     {
     Calendar pressDate1 = pixelToDate(this.dragOrigin.x, currentDate, viewModel.period, getWidth());
     
     Calendar pressDate2 = pixelToDate(me.getX(), currentDate, viewModel.period, getWidth());
     
     offsetX2 = pressDate2.getTimeInMillis()-pressDate1.getTimeInMillis();
     
      duration = selection.business.getDuration();
     }
     
     long beforeInteger = nextStart.getTimeInMillis()-this.selectionStart.getTimeInMillis();
     
     long afterInteger = nextEnd.getTimeInMillis()-(this.selectionStart.getTimeInMillis()+duration);
    
     long shift = offsetX2;
     
     long leftLimitDuration = Math.max(shift,windowStart.getTimeInMillis()-this.selectionStart.getTimeInMillis());
     
     long rightLimitDuration =Math.min(beforeInteger,afterInteger); 

     shift = Math.min( leftLimitDuration,  rightLimitDuration);
     
     int dragMode = -1;
     if (dragOperation.equals(STRINGS[29])) {
    	 dragMode = 0;
     } else if (dragOperation.equals(STRINGS[14])) {
    	 dragMode = 1;
     } else if (dragOperation.equals(STRINGS[34])) {
    	 dragMode = 2;
     }
     
     switch (dragMode) {
     // moving an existing event by dragging
     case 0:
     	itemStart.setTimeInMillis(this.selectionStart.getTimeInMillis()+shift);
     	itemEnd.setTimeInMillis(itemStart.getTimeInMillis()+duration);
     	this.selection.business.setChanged(true);
     	this.host.getSession().markDirty(this.selection.business); // sets dirty for refresh
     if (_globals == null) return;
     
     // from left edge
     case 1:
     	  if ( selectionStart.getTimeInMillis()+offsetX2 >= itemEnd.getTimeInMillis())
     	  {
     		 itemStart.setTimeInMillis(itemEnd.getTimeInMillis() - 20L);
     	     if (_globals != null) itemStart.setTimeInMillis(selectionStart.getTimeInMillis()+offsetX2);
     	  }  else {
     	        itemStart.setTimeInMillis(selectionStart.getTimeInMillis() + offsetX2); 
     	  }
     	
     	this.selection.business.setDuration(itemEnd.getTimeInMillis() - itemStart.getTimeInMillis());
     	this.selection.business.setChanged(true);
     	this.host.getSession().markDirty(this.selection.business); // sets to dirty for refresh
     if (_globals == null) return;
     
     // right edge
     case 2:
     	if (this.selectionEnd.getTimeInMillis()+offsetX2 <= itemStart.getTimeInMillis())
     	{
     		itemEnd.setTimeInMillis(itemStart.getTimeInMillis()+ 20L); 
     		if (_globals != null) itemEnd.setTimeInMillis(this.selectionEnd.getTimeInMillis()+offsetX2);
     	  }  else {
     		 itemEnd.setTimeInMillis(this.selectionEnd.getTimeInMillis()+offsetX2);
     	  }
     	
     	this.selection.business.setDuration(itemEnd.getTimeInMillis() - itemStart.getTimeInMillis());
     	this.selection.business.setChanged(true);
     	this.host.getSession().markDirty(this.selection.business); // sets to dirty for refresh
     if (_globals == null) return;
     default:
    	 break;
     }

      if (this.pressButton == MouseEvent.BUTTON1) {
        int move = x / Math.max(1, this.viewModel.columnWidth); // one column per period step
         Project sequence = this.host != null ? this.host.getSession() : null;
         if (sequence != null) {
            this.currentDate.setTime(pressDate.getTime());
            moveDate(this.currentDate, this.viewModel.period, -move);
         }      
      }

      this.repaint();
   }
   
   protected String getDateLabel() {
	      int monthNumber = currentDate.get(Calendar.MONTH) + 1;
	      int hour = currentDate.get(Calendar.HOUR_OF_DAY);
	      int yearNumber = currentDate.get(Calendar.YEAR);
	      int dayNumber = currentDate.get(Calendar.DAY_OF_MONTH);
	      return "" + (dayNumber) + "" + (monthNumber < 10 ? "" : "") + (monthNumber) + "" + yearNumber;
	   }

	   protected String getHourLabel() {
	      int hour = currentDate.get(Calendar.HOUR_OF_DAY);
	      return hour + "";
	   }

   public void updateSelection(Point p, Point releasePoint) {
	   Diagnostics[] g = Project.getDiagnostics();
	       float dragThreshold = 10.0f;
	   Identifiable node = null;
	   
         if (selection.items != null) {
        	 node = new SelectionSource(this);
         } else if (selection.activity != null)
         {
        	 node = selection.activity;
         } else if (selection.group != null) {
        	 node = selection.group;
         }
        
         if (node != null) {
       	 showTooltipFor(p, node);
       	 if (g != null) 
       	 dispatchPointer(releasePoint.x, releasePoint.y);
         } else {
       		  dispatchPointer(releasePoint.x, releasePoint.y);
         }

         this.repaint();   
       }
   
   @Override
   public void mouseMoved(MouseEvent me) {
	   Point p = me.getPoint();
	   Point onScreenLocation =me.getLocationOnScreen();
      
	   selection.reset();
       paintOverlay(false, p, null, getSelection());
       updateSelection(p, onScreenLocation);
   }
   
   private Identifiable currentHover;
   
   public void showTooltipFor(Point p, Identifiable node) {
	   if (node != this.currentHover) {
		   this.currentHover = node;
		   
			String str = null;
			
			String popupText = STRINGS[37]+ STRINGS[40];
		    if (str != null) popupText+= STRINGS[32] +str+ STRINGS[19];
		    popupText+= node.getKey();  
		    popupText+= STRINGS[38];
		    popupText += STRINGS[63];
		   
		    LocalizedString topItem =  new PlainString(popupText);
		   
		    showPopup(p, topItem);
	   }
   }
   
   private void showPopup(Point p,  @Nullable2 LocalizedString m) {
	   if (m == null) 
	   {
		   dispatchPointer(Float.MAX_VALUE, Float.MIN_VALUE);
		   return;
	   }
	   
	   ItemGroup menu = new ItemGroup();
	   menu.addEntry(null, m);
	   AppContext.showMenu(
               menu,
               this, p.x, p.y);
   }
   
   public void dispatchPointer(float x, float y) {
	   currentHover = null;
	   // the pointer moved: a popup it is not on goes away
	   if (!AppContext.isInside((int) x, (int) y)) AppContext.dismissMenu(AppContext.currentMenu());
   }

   @Override
   public void mouseClicked(MouseEvent m) {
	   Diagnostics[] g = Project.getDiagnostics();
	   Point p = m.getPoint();
	   System.out.println(STRINGS[11] + p);
   
	   CalendarView self = this;
       switch (m.getButton())
        {
            case MouseEvent.BUTTON1:
             {
            	 selection.reset();
              
                 selection.capacity = 500 ;
               
                 int button = m.getButton();
                 selection.scale = button;
                 selection.offset = m.getClickCount();
                 paintOverlay(false, p, null, getSelection());
                 
                 if (selection.business != null  &&
                		 selection.business == selection.activity  &&
                    		 selection.business.isActive()
                		 )
                 {
                	    selectionStart.setTime(selection.business.getStart().getTime());
                   	 selectionEnd.setTime(selection.business.getEnd().getTime());
                 }
                 
                 // double click centres the view on the item
                 if (selection.business != null &&
                     		 selection.offset == 2
                     		)
                 {
                	  this.currentDate.setTime(selection.business.getStart().getTime());
               		 Calendar c  = nextPeriodStart(currentDate, this.viewModel.period, -viewModel.columnCount/2);
               		this.currentDate.setTime(c.getTime());
                 }
                 
                 if (selection.business != this.selection.activity) {
                	 selection.business = null;
                 }
                 
                 if (selection.activity == null  && selection.group == null) 
                 {
                	 selection.business = null;
                	 if (selection.offset == 2)
                	 {
                		 lastItem = null;
                		 
                		 Calendar set = pixelToDate((p.x-headerWidth), currentDate, viewModel.period, getWidth());
                    	 
       	            	this.currentDate.setTime(set.getTime());
                    		Calendar c  = addPeriod2(currentDate, viewModel.period, -viewModel.columnCount/2);
       	            	this.currentDate.setTime(c.getTime());
                	 }
                 }
                
                 repaint();
            	 
            	if (g == null) return;
            }
               
            case MouseEvent.BUTTON3:
                {
                	selection.reset();
            		selection.capacity = 500 ;
            		selection.scale = m.getButton();
                    selection.scale = m.getClickCount();
	        	 
	        	   paintOverlay(false, p, null, selection);
	    			if (selection.business != null && selection.business == selection.activity)
	    			{   // RMB on existing itemset, not clicking over a gap
	    				if (selection.business.isActive())
		    			 {
				    		 if (selection.business instanceof ActionProvider provider) {
				    			 new MouseTarget(provider, m, self).dispatch();
				    			 if (g == null) return;
				    		 }
		    			 }
	    				
						new JOptionPane();
						JOptionPane.showMessageDialog(self.getHost(),
						                        STRINGS[51], STRINGS[46],
						                        JOptionPane.INFORMATION_MESSAGE);
	    			}
                    break;
                }
        }
   }

   @Override
   public void mouseEntered(MouseEvent me) {
      this.host.getModel().addKeyFilter(this);
   }

   @Override
   public void mouseExited(MouseEvent me) {
      this.host.getModel().removeKeyFilter(this);
   }

   @Override
   public void mousePressed(MouseEvent me) {
      int x = me.getX(), y = me.getY();
      this.dragOrigin.x = x;
      this.dragOrigin.y = y;
      this.pressDate = Calendar.getInstance();
      this.pressDate.setTime(this.currentDate.getTime());
      this.pressButton = me.getButton();
   }

   @Override
   public void mouseReleased(MouseEvent me) {
      Diagnostics[] g = Project.getDiagnostics();
	   Point22 releasePoint = new Point22(me.getX(), me.getY());
	   
       switch (me.getButton()) {
       case MouseEvent.BUTTON1:
	  	    selection.reset();
	  	   selection.scale = me.getButton();
	 		if (selection.business != null &&
	 				selection.business.isActive())
			 {
	             selectionStart.setTime(selection.business.getStart().getTime());
	           	 selectionEnd.setTime(selection.business.getEnd().getTime());
	           	this.releasePoint = releasePoint;
			 }
	  	   this.repaint();
	  	   break;
       default:
    	   break;
       }
   }

   private static JButton createButton(String s, String tip, ActionListener listener) {
	   JButton button = new JButton(s);
      button.setToolTipText(tip);
      button.addActionListener(listener);
      return button;
   }
   
   public boolean isEnabled() {
	   return true;
   }
   
   public boolean moveBackward() {
	   this.moveDate(currentDate, viewModel.period, -1);
       this.repaint();
       
       return true;
   }

   public boolean moveForward() {
	      this.moveDate(currentDate, viewModel.period, 1);
	      this.repaint();
	      
	      return true;
   }
	
	@Override
	public void onEvent22(TreeEvent message) {
		System.out.println(STRINGS[21]);
	}
	
	@Override
	public void onEvent23(TreeEvent message) {
		System.out.println(STRINGS[60]);
	}
	
	@Override
	public void onEvent1(TreeEvent message) {
		System.out.println(STRINGS[22]);
	}
	
	@Override
	public void onEvent3(TreeEvent message) {
		this.repaint();
	}
	
	@Override
	public void onEvent6(TreeEvent message) {
		this.repaint();
	}
	
	@Override
	public void onEvent7(TreeEvent message) {
		this.repaint();
	}
	
	@Override
	public void onEvent8(TreeEvent message) {
		this.repaint();
	}
	
	@Override
	public void onEvent4(TreeEvent message) {
		this.repaint();
	}

	@Override
	public boolean matchesKey(KeyEvent e2) {
		switch( e2.getKeyCode()) {
		case KeyEvent.VK_CONTROL:
			pressedKeyCode = KeyEvent.VK_CONTROL;
			return true;
		}
		
		return true;
	}

	@Override
	public void onEvent2(TreeEvent message) {
		System.out.println(STRINGS[62]);
	}
	
	@Override
	public void onEvent9(TreeEvent message) {
	}
	
	@Override
	public void onEvent10(TreeEvent message) {
	}
	
	@Override
	public void onEvent12(TreeEvent message) {
	}
	
	@Override
	public void onEvent13(TreeEvent message) {
	}
	
	@Override
	public void onEvent14(TreeEvent message) {
	}
	
	@Override
	public void onEvent15(TreeEvent message) {
	}
	
	@Override
	public void onEvent11(TreeEvent message) {
	}

	@Override
	public boolean setDateRange(long intervalStart2, long intervalEnd2) {
		rangeStart.setTimeInMillis(intervalStart2);
		rangeEnd.setTimeInMillis(intervalEnd2);
		
		this.repaint();
		return false;
	}

	@Override
	public boolean resetRange() {
		rangeEnd.setTimeInMillis(rangeStart.getTimeInMillis());
		return false;
	}
	
	@Override
	public void onEvent5(TreeEvent message) {
	}

	@Override
	public void onEvent16(TreeEvent message) {
	}

	@Override
	public void onEvent17(TreeEvent message) {
	}

	@Override
	public void onEvent18(TreeEvent message) {
	}

	@Override
	public void addRangeListener(DocumentListener2 doc) {
	}

	@Override
	public void onRangeChanged(PlayMode oldInterval, PlayMode newInterval) {
	}

	@Override
	public void onEvent19(TreeEvent message) {
	}

	@Override
	public void onEvent20(TreeEvent message) {
	}

	@Override
	public void onEvent21(TreeEvent message) {
	}
	
	private static final String[] STRINGS;

	static {
		// Decodes the packed string table
		String[] decoded = new String[66];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int offset = -1;
		int seed = 24;
		boolean lastPart = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 42;
					break;
				case 1:
					key = 104;
					break;
				case 2:
					key = 39;
					break;
				case 3:
					key = 70;
					break;
				case 4:
					key = 82;
					break;
				case 5:
					key = 97;
					break;
				default:
					key = 55;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			lastPart = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0003';
			offset = -1;
			seed = 43;
		}
		STRINGS = decoded;
		headerWidth = 400;
		topBandHeight = 40;
		subHeaderHeight = 40;
		headerHeight = topBandHeight;
		gridTop = headerHeight+subHeaderHeight;
		eventSpacing = 40;
		eventHeight = 30;
		eventFontSize = (int)(0.8 * eventHeight);
	}
}
