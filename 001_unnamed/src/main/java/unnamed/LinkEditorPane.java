/*
 * A read-only HTML pane that acts on hyperlink events for an HtmlPageView owner. When the pointer
 * enters a link that contains the first marker, the pane looks for the owner's node item whose
 * name equals the link's file part and stores its position as the hovered index. Activating a link
 * with the second marker opens a window for that hovered item through the owner's project. Any
 * other activated link looks up a project by a rebuilt path and shows it in the site view. Leaving
 * a link clears the tooltip and the hovered index.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.Iterator;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class LinkEditorPane extends JEditorPane implements HyperlinkListener, MouseListener, MouseMotionListener
{
	private HtmlPageView	owner		= null;

	private HTMLEditorKit	editorKit;

	// 当前悬停链接的索引号 
	private int				hoveredIndex;

	/** 共享的状态文本 */
	private static String sharedText;

	/**
	 * Filled in the static block: entries 0 and 1 select which links the ENTERED and ACTIVATED
	 * branches handle, and entry 2 is replaced by a space in link file names.
	 */
	private static final String[] linkMarkers;

	// 字符串表解码用的异或序列
	private static final int[]	KEY_TABLE	= { 102, 27, 3, 71, 117, 73, 60 };

	static
	{
		final String[] table = new String[3];
		setSharedText("");
		unpack("", 4, 60, table, 0);
		linkMarkers = table;
	}

	public int getHoveredIndex()
	{
		return hoveredIndex;
	}

	/**
	 * 设置当前悬停链接的索引号
	 */
	public void setHoveredIndex(int indexs)
	{
		this.hoveredIndex = indexs;
	}

	public HTMLEditorKit getHtmlEditorKit()
	{
		return editorKit;
	}

	public LinkEditorPane(HtmlPageView owner)
	{
		super();
		String tmpText = null;

		tmpText = LinkEditorPane.getSharedText();
		editorKit = new HTMLEditorKit();
		hoveredIndex = -1;
		setEditorKit(editorKit);
		this.owner = owner;
		hoveredIndex = -1;
		addHyperlinkListener(this);
		addMouseMotionListener(this);
		addMouseListener(this);
		setEditable(false);
		setOpaque(true);

		// sharedText is static and is reset by handleLinkEvent; a null value at construction is
		// reported to Diagnostics.
		if (tmpText == null)
		{
			Diagnostics.report(new String[1]);
		}
	}

	// 无论请求的区域如何，总是重绘整个组件
	@Override
	public void repaint(int x, int y, int width, int height)
	{
		super.repaint(0, 0, getWidth(), getHeight());
	}

	public void hyperlinkUpdate(HyperlinkEvent arg0)
	{
		handleLinkEvent(arg0);
	}

	// Listen the mouse
	public void mouseDragged(MouseEvent arg0)
	{
	}

	public void mouseMoved(MouseEvent arg0)
	{
	}

	public void mouseClicked(MouseEvent arg0)
	{
	}

	public void mousePressed(MouseEvent arg0)
	{
	}

	public void mouseReleased(MouseEvent arg0)
	{
	}

	public void mouseEntered(MouseEvent arg0)
	{
	}

	public void mouseExited(MouseEvent arg0)
	{
	}

	public void clearSelection()
	{
	}

	public void handleLinkEvent(HyperlinkEvent hle)
	{
		final StringBuilder fixDepartLink = new StringBuilder();
		final HyperlinkEvent.EventType hyperEventType = hle.getEventType();
		final URL url = hle.getURL();

		final JEditorPane pane = (JEditorPane) hle.getSource();
		final String urlText = url.toString();
		String urlFile = url.getFile();

		urlFile = urlFile.replace(linkMarkers[2], " ");

		if (urlFile.startsWith(""))
		{
			urlFile = urlFile.substring(1);
		}

		final ExportSource pivotNode = owner.getNode();

		// 鼠标移入链接时，查找对应的数据源并高亮
		if (hyperEventType == HyperlinkEvent.EventType.ENTERED)
		{
			// 不属于内链链接，则直接忽视之 * 
			if (urlText.contains(linkMarkers[0]))
			{
				if (pivotNode != null)
				{
					// Cleared before the search, so a link with no matching item leaves no stale
					// index from an earlier hover.
					setHoveredIndex(-1);

					int i = 0;

					Iterator<Entity> iterator;
					// i counts items in iteration order, so it equals the list index that the
					// activate branch later passes to getItems().get.
					for (iterator = pivotNode.getItems().iterator(); iterator.hasNext(); ++i)
					{
						final Entity where = iterator.next();

						if (where.getName().toString().equals(urlFile))
						{
							// For example, if the third item matches, i is 2, and a later click on
							// a cross link opens getItems().get(2).
							setHoveredIndex(i);
							repaint();
							break;
						}
					}

					clearSelection();
				}
			}
		}

		// 点击链接
		if (hyperEventType == HyperlinkEvent.EventType.ACTIVATED)
		{
			// 处理交叉链接：为悬停的数据源打开窗口
			if (urlText.contains(linkMarkers[1]))
			{
				if (pivotNode != null)
				{
					// 如果未有选择节点 , 则直接退出
					if (getHoveredIndex() != -1)
					{
						owner.getProject().dispatch(ActionType.CREATE_POV_WINDOW,
								pivotNode.getItems().get(getHoveredIndex()));
						repaint();
					}
				}
			}

			// 否则按链接文件名查找项目并显示
			else
			{
				// The path is rebuilt from every fragment but the last, joined in order. With
				// fragments a, b and c the builder gets a and then b, and c is dropped. A single
				// fragment leaves the builder empty.
				final String[] frags = urlFile.replace("", "").split("");
				for (int i = 0; i < frags.length - 1; i++)
				{
					if (i == 0)
					{
						fixDepartLink.append(frags[i]);
					}
					
					else
					{
						fixDepartLink.append("").append(frags[i]);
					}
				}
					final ExportSource swopProject = SelectionManager.getActiveDocumentModel().findProject(fixDepartLink.toString());

					owner.applyNodeInSiteView(swopProject, null, null, true);
			}
		}

		// 鼠标移出链接时清除提示信息和高亮
		if (hyperEventType == HyperlinkEvent.EventType.EXITED)
		{
			pane.setToolTipText(null);

			if (getHoveredIndex() != -1)
			{
				setHoveredIndex(-1);
				repaint();
			}

		}

		// Runs after every event type, resetting the shared static text whenever Diagnostics
		// reports no status.
		if (Diagnostics.getStatus() == null)
		{
			LinkEditorPane.setSharedText("");
		}

	}

	/**
	 * Static, so one value is shared by every pane; each constructor reads it.
	 */
	public static void setSharedText(String text)
	{
		sharedText = text;
	}

	public static String getSharedText()
	{
		return sharedText;
	}

	// 解出打包的字符串：首段长度已知，其后每段以长度字符开头
	private static int unpack(String packed, int firstLength, int key, String[] target, int index)
	{
		// The first piece has firstLength chars. After each piece, the char at pos gives the next
		// piece's length and is skipped. With firstLength 4, the first piece is chars 0 to 3, char
		// 4 holds length n, and the next piece is chars 5 to 4+n.
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			final char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				// i restarts at 0 for every piece, so each piece starts again at KEY_TABLE[0].
				chars[i] = (char) (chars[i] ^ (key ^ KEY_TABLE[i % 7]));
			}
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length())
			{
				// Returns the next free slot in target, so a second call can keep filling the same
				// table.
				return index;
			}
			length = packed.charAt(pos++);
		}
	}
}
