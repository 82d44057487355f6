/*
 * Writes a rotation and a translation into an XML document stored in the data section of a file
 * that has a header and a checksum. It then rewrites that section and refreshes the checksum.
 * saveTransformFrom splits a matrix into its rotation and translation and hands them to
 * saveTransform. saveTransform reads the header, parses the data, finds or creates the target
 * elements, replaces their values and serializes the tree back through a checksumming stream.
 * Element names, attribute names and output settings come from the texts table built by the static
 * initializer. The outcome is a boolean, and caught failures are logged.
 */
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

import geometry.AffineTransform2D;
import geometry.Matrix4dExt;
import geometry.Vector3Ext;
import org.apache.commons.io.output.CountingOutputStream;
import org.jogamp.vecmath.Quat4f;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TransformSaver {

    /**
     * The path is kept for every later save, and the file is read and rewritten in place on each
     * call.
     */
    public TransformSaver(Path path) {
        this.path = path;
    }
    
    private Path path;
    
    /**
     * Copies the rotation part and the translation part of the matrix into new objects and returns
     * whatever saveTransform reports.
     */
    public boolean saveTransformFrom(Matrix4dExt matrix) {
        AffineTransform2D rotationMatrix = new AffineTransform2D();
        matrix.get(rotationMatrix);

        Vector3Ext translation = new Vector3Ext();
        matrix.get(translation);
        
        return saveTransform(rotationMatrix, translation);
    }

    public boolean saveTransform(AffineTransform2D rotationMatrix, Vector3Ext translation) {
        RuntimeFlags.mode();
        boolean success = false;
        try {
            File xmlFile = path.toFile();
            // The header read here supplies the offsets used to write the data back. It is updated
            // with the new lengths before the checksum is recomputed.
            FileHeader hdr = FileChecksum.readHeader(xmlFile);
            byte[] data = FileChecksum.readDataSection(xmlFile, hdr);
            Document xmlDoc = FileChecksum.parseXml(data);
            // A data section that does not parse returns false before anything is written.
            if (xmlDoc == null) {
                return false;
            }
            
            Element rootElement = xmlDoc.getDocumentElement();
            rootElement.normalize();

            // getElementsByTagName matches descendants at any depth, so every matching element in
            // the document is updated, not only children of the root.
            List<Node> batchNodes = XmlUtil.toList(rootElement.getElementsByTagName(texts[17]));

            // When none are found, one new element is added under the nested container. A missing
            // parent raises an IOException, which is logged, and the method returns false.
            if (CollectionUtil.isEmpty(batchNodes)) { // none found - add one
                batchNodes = new ArrayList<>(1);

                Element worldElement = (Element) rootElement.getElementsByTagName(texts[9]).item(0);
                if (worldElement == null) {
                    throw new IOException(texts[13]);
                }

                Element charInstances = (Element) worldElement.getElementsByTagName(texts[15]).item(0);
                if (charInstances == null) {
                    throw new IOException(texts[6]);
                }
                Element batch = XmlUtil.addChildWithText(charInstances, texts[11], "");
                batchNodes.add(batch);
            }


            Quat4f q = new Quat4f();
            // The quaternion is computed once from the rotation and written into every target
            // element.
            q.set(rotationMatrix);

            for (Node batchNode : batchNodes) {
                Element batchElement = (Element) batchNode;
                batchElement.setAttribute(texts[0], texts[21]);

                // rotation element
                Element poseElement;
                // item(0) gives the first match in document order, or null. Null fails the
                // instanceof test, so a missing element is created.
                Node node = batchElement.getElementsByTagName(texts[7]).item(0);
                if (node instanceof Element) {
                    poseElement = (Element) node;
                } else { // create a new one
                    poseElement = XmlUtil.addChildWithText(batchElement, texts[8], "");
                }
                // setTextContent with an empty string removes all existing child nodes, so the
                // values below replace the old ones instead of adding to them. Attributes are
                // kept.
                poseElement.setTextContent(""); // clear

                poseElement.setAttribute(texts[3], texts[12]);

                // Components are appended in x, y, z, w order, each as its own child with an
                // attribute set on it.
                XmlUtil.addChildWithText(poseElement, "", String.valueOf(q.x)).setAttribute(texts[3], texts[1]);
                XmlUtil.addChildWithText(poseElement, "", String.valueOf(q.y)).setAttribute(texts[3], texts[19]);
                XmlUtil.addChildWithText(poseElement, "", String.valueOf(q.z)).setAttribute(texts[3], texts[19]);
                XmlUtil.addChildWithText(poseElement, "", String.valueOf(q.w)).setAttribute(texts[3], texts[19]);

                // translation element
                Element posElement;
                node = batchElement.getElementsByTagName(texts[5]).item(0);
                if (node instanceof Element) {
                    posElement = (Element) node;
                } else { // create a new one
                    posElement = XmlUtil.addChildWithText(batchElement, texts[10], "");
                }
                posElement.setAttribute(texts[3], texts[12]);
                // Clearing after the attribute is set keeps the attribute, since setTextContent
                // removes only child nodes.
                posElement.setTextContent("");

                XmlUtil.addChildWithText(posElement, "", String.valueOf(translation.x)).setAttribute(texts[3], texts[19]);
                XmlUtil.addChildWithText(posElement, "", String.valueOf(translation.y)).setAttribute(texts[3], texts[19]);
                XmlUtil.addChildWithText(posElement, "", String.valueOf(translation.z)).setAttribute(texts[3], texts[19]);
            }

            rootElement.normalize();
            // The counting stream wraps the checksumming stream, so the number of serialized bytes
            // can be stored as the new data length. The inner stream is given the header's
            // checksum and data offsets.
            try (BlockChecksumOutputStream bcos
                    = new BlockChecksumOutputStream(xmlFile, hdr.checksumOffset, hdr.dataOffset);
                    CountingOutputStream cos = new CountingOutputStream(bcos)) {
                // A new Transformer is created for each save, and its output properties are set
                // before transform writes the root element.
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(texts[25], texts[2]);

                transformer.setOutputProperty(texts[18], texts[23]);
                transformer.setOutputProperty(texts[24], texts[14]);
                transformer.setOutputProperty(texts[26], texts[22]);

                transformer.setOutputProperty(texts[4], "");

                DOMSource source = new DOMSource(rootElement);
                StreamResult result = new StreamResult(cos);
                transformer.transform(source, result);

                // Read inside the try, while the streams are still open, so the count covers every
                // byte the transformer wrote.
                hdr.dataLength = cos.getByteCount();
            }

            // Taken after both streams have closed, so the length includes all written bytes. The
            // checksum is then recomputed over the file using the updated header.
            hdr.length = xmlFile.length();
            FileChecksum.updateChecksum(xmlFile, hdr);
            // success becomes true only after the checksum update returns. Exceptions other than
            // the two caught below propagate to the caller.
            success = true;
        } catch (TransformerException ex) {
            Log.logger.error(texts[20]);
            Log.logger.error(Log.format(ex));
        } catch (IOException ex) {
            Log.logger.error(texts[16]);
            Log.logger.error(Log.format(ex));
        }
        return success;
    }
    
    /**
     * Holds 27 strings, unpacked when the class loads. Each chunk is XORed with the key and a mask
     * cycling over seven values, and the character after each chunk gives the next chunk's length.
     */
    private static final String[] texts;
    static {
        // unpack the string table
        String[] strings = new String[27];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 4;
        int pos = -1;
        int key = 80;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 74;
                        break;
                    case 1:
                        mask = 65;
                        break;
                    case 2:
                        mask = 16;
                        break;
                    case 3:
                        mask = 37;
                        break;
                    case 4:
                        mask = 120;
                        break;
                    case 5:
                        mask = 63;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // The second block uses its own key and first length, and lastPart ends the loop once
            // it is consumed.
            if (lastPart) {
                break;
            }
            // switch to the second packed block
            packed = "";
            packedLength = "".length();
            chunkLength = 6;
            pos = -1;
            key = 25;
            lastPart = true;
        }
        texts = strings;
    }

}
