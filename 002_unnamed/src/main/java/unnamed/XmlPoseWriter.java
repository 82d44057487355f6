package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.output.CountingOutputStream;
import org.jogamp.vecmath.Quat4f;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import geometry.Matrix3d;
import geometry.Matrix4dExt;
import geometry.Vector3dExt;

public class XmlPoseWriter {
	
	public XmlPoseWriter(Path filePath) {
		this.filePath = filePath;
	}

	public boolean saveTransform(Matrix4dExt transformMatrix) {
		Matrix3d rotation = new Matrix3d();
		transformMatrix.get(rotation);
		
		Vector3dExt translation = new Vector3dExt();
		transformMatrix.get(translation);

		return saveTransform(rotation, translation);
	}
	
	public boolean saveTransform(Matrix3d rotation, Vector3dExt translation) {
		try {
			final File file = filePath.toFile();
			final FileHeader header = FileChecksum.readHeader(file);
			final Document document = FileChecksum.parseXml(FileChecksum.readDataSection(file, header));
			if (document == null) {
				return false;
			}
			
			final Element root = document.getDocumentElement();
			root.normalize();
			
			List<Node> poses = XmlUtils.toList(root.getElementsByTagName(strings[26]));
			if (CollectionUtil.isEmpty(poses))
			{
				poses = new ArrayList<>(1);
				
				Element tagInstanceNode = (Element) root.getElementsByTagName(strings[15]).item(0);
				if (tagInstanceNode == null) {
					throw new IOException(strings[23]);
				}
				
				Element transformNode = (Element) tagInstanceNode.getElementsByTagName(strings[14]).item(0);
				if (transformNode == null) {
					throw new IOException(strings[5]);
				}
				
				poses.add(
					XmlUtils.appendTextElement(
						transformNode,
						strings[12],
						""
					)
				);
			}
			
			final Quat4f rotationQuaternion = new Quat4f();
			rotationQuaternion.set(rotation);
				
			for (Node poseNode : poses) {
				Element pose = (Element) poseNode;
				pose.setAttribute(strings[11], strings[21]);
				
				Node rotationNode = pose.getElementsByTagName(strings[16]).item(0);
				if (rotationNode instanceof Element == false) {
					rotationNode = XmlUtils.appendTextElement(
						pose,
						strings[3],
						""
					);
				}
				
				Element rotationElement = (Element) rotationNode;
				rotationElement.setTextContent("");
				rotationElement.setAttribute(strings[25], strings[13]);
			
				XmlUtils.appendTextElement(
					rotationElement,
					"",
					String.valueOf(rotationQuaternion.x)
				).setAttribute(strings[25], strings[20]);
				XmlUtils.appendTextElement(
					rotationElement,
					"",
					String.valueOf(rotationQuaternion.y)
				).setAttribute(strings[25], strings[4]);
				XmlUtils.appendTextElement(
					rotationElement,
					"",
					String.valueOf(rotationQuaternion.z)
				).setAttribute(strings[25], strings[4]);
				XmlUtils.appendTextElement(
					rotationElement,
					"",
					String.valueOf(rotationQuaternion.w)
				).setAttribute(strings[25], strings[4]);
				
				Node translationNode = pose.getElementsByTagName(strings[19]).item(0);
				if (translationNode instanceof Element == false) {
					translationNode = XmlUtils.appendTextElement(
						pose,
						strings[6],
						""
					);
				}
				
				Element translationElement = (Element) translationNode;
				translationElement.setAttribute(strings[25], strings[13]);
				translationElement.setTextContent("");
					
				XmlUtils.appendTextElement(
					translationElement,
					"",
					String.valueOf(translation.x)
				).setAttribute(strings[25], strings[4]);
				XmlUtils.appendTextElement(
					translationElement,
					"",
					String.valueOf(translation.y)
				).setAttribute(strings[25], strings[4]);
				XmlUtils.appendTextElement(
					translationElement,
					"",
					String.valueOf(translation.z)
				).setAttribute(strings[25], strings[4]);
			}
			
			root.normalize();
			
			BlockChecksumOutputStream outputStream = new BlockChecksumOutputStream(
				file,
				header.checksumOffset,
				header.dataOffset
			);
			try {
				CountingOutputStream countingOutputStream = new CountingOutputStream(outputStream);
				try {
					final Transformer transformer = TransformerFactory.newInstance().newTransformer();
					transformer.setOutputProperty(strings[0], strings[9]);
					transformer.setOutputProperty(strings[10], strings[1]);
					transformer.setOutputProperty(strings[17], strings[18]);
					transformer.setOutputProperty(strings[7], strings[8]);
					transformer.setOutputProperty(strings[22], "");
					transformer.transform(
						new DOMSource(root),
						new StreamResult(countingOutputStream)
					);
					header.dataLength = countingOutputStream.getByteCount();
				} catch (Throwable thrownExc) {
					try {
						countingOutputStream.close();
					} catch (Throwable suppressedExc) {
						if (thrownExc != suppressedExc) {
							thrownExc.addSuppressed(suppressedExc);
						}
					}
					throw thrownExc;
				}
				countingOutputStream.close();
			} catch (Throwable thrownExc) {
				try {
					outputStream.close();
				} catch (Throwable suppressedExc) {
					if (thrownExc != suppressedExc) {
						thrownExc.addSuppressed(suppressedExc);
					}
				}
				throw thrownExc;
			}
			outputStream.close();
			
			header.length = file.length();
			FileChecksum.updateChecksum(file, header);
			
			return true;
		}
		catch (TransformerException exc) {
			Log.logger.error(strings[24]);
			Log.logger.error(Log.stackTraceOf(exc));
		}
		catch (IOException exc) {
			Log.logger.error(strings[2]);
			Log.logger.error(Log.stackTraceOf(exc));
		}
		return false;
	}

	private Path filePath;

	private static final String[] strings;
	static {
		String[] strinlist = new String[27];
		int idx = 0;

		// the table is stored as two blocks of length-prefixed entries, each block XOR-masked with its own key
		String loadstr = "";
		int length = "".length();
		char dlm = '\u0006';
		int ttpos = -1;
		int mask = 2;
		boolean lastBlock = false;
		while (true) {
			ttpos++;
			char[] chars = loadstr.substring(ttpos, ttpos + dlm).toCharArray();
			int pos = 0;
			do {
				int salt;
				switch (pos % 7) {
					case 0:
						salt = 100;
						break;
					case 1:
						salt = 47;
						break;
					case 2:
						salt = 98;
						break;
					case 3:
						salt = 2;
						break;
					case 4:
						salt = 116;
						break;
					case 5:
						salt = 12;
						break;
					default:
						salt = 110;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (mask ^ salt));
				pos++;
			} while (pos < chars.length);

			strinlist[idx++] = new String(chars).intern();
			if ((ttpos += dlm) < length) {
				dlm = loadstr.charAt(ttpos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			loadstr = "";
			length = "".length();
			dlm = '\u0004';
			ttpos = -1;
			mask = 42;
			lastBlock = true;
		}
		strings = strinlist;
	}
}
