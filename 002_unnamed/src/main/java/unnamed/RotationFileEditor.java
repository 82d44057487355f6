package unnamed;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;

import geometry.IntPoint;
import geometry.Point3;

public class RotationFileEditor {

    public String label = null;
    public String header = null;
    public String description = null;
    public String inputPath = null;
    public String extra = null;
    public String tag = null;
    public String outputPath = null;
    public String note = null;

    public CursorOverlay startPoint = null;
    public CursorOverlay endPoint = null;
    public IntPoint startSize = null;
    public IntPoint endSize = null;

    public boolean enabled = false;

    // Encoded text table, filled from length-prefixed blocks
    private static final String[] STRINGS;

    static {
        String[] table = new String[26];
        int count = 0;
        String[] blocks = {"", ""};
        char[] firstLengths = {'\u000e', '\u001e'};
        for (int b = 0; b < blocks.length; b++) {
            String block = blocks[b];
            int key = b == 0 ? 76 : 8;
            int length = firstLengths[b];
            int pos = 0;
            while (true) {
                char[] chars = block.substring(pos, pos + length).toCharArray();
                int k = 0;
                do {
                    int mask;
                    switch (k % 7) {
                        case 0: mask = 26; break;
                        case 1: mask = 29; break;
                        case 2: mask = 102; break;
                        case 3: mask = 123; break;
                        case 4: mask = 47; break;
                        case 5: mask = 116; break;
                        default: mask = 5; break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                    k++;
                } while (k < chars.length);
                table[count++] = new String(chars).intern();
                pos += length;
                if (pos >= block.length())
                    break;
                length = block.charAt(pos);
                pos++;
            }
        }
        STRINGS = table;
    }

    public String getLabel(){return this.label;}
    public String getCleanLabel(){
        if(this.label==null) return "";
        String inter=this.label.replace("","");
        if(!inter.contains(""))
            return inter;
        return inter.substring(inter.lastIndexOf("")+1);
    }
    public String getHeader(){return this.header;}
    public String getDescription(){return this.description;}
    public String getInputPath(){return this.inputPath;}
    public String getExtra(){return this.extra;}
    public String getTag(){return this.tag;}
    public String getOutputPath(){return this.outputPath;}
    public String getNote(){return this.note;}
    public boolean isEnabled(){return this.enabled;}

    public String getStatusText(){
        return this.enabled?
                STRINGS[14]:
                STRINGS[2];
    }

    public void setStartPoint(CursorOverlay value){this.startPoint=value;}
    public void setEndPoint(CursorOverlay value){this.endPoint=value;}

    public void exportRotation(boolean returnCopy){
        Element parsed=new Element(Paths.get(inputPath),null,true);
        Dimension dimA = new Dimension(startSize.x,startSize.y);
        Dimension dimB = new Dimension(endSize.x,endSize.y);
        double angle = computeAngleWithSizes(startPoint,endPoint,dimA,dimB);
        parsed.write(angle,returnCopy);
    }

    public static double computeAngle(CursorOverlay start, CursorOverlay end){
        Dimension dimA = start.getImageSize();
        Dimension dimB = end.getImageSize();
        return computeAngleWithSizes(start,end,dimA,dimB);
    }

    public static double computeAngleWithSizes(CursorOverlay start, CursorOverlay end, Dimension dimA, Dimension dimB){
        Point3 posA = start.getAnchor();
        Point3 posB = end.getAnchor();
        return  2 * Math.PI * ((posB.x / dimB.width) - (posA.x / dimA.width));  
    }

    public void applyRotation(){
        final int[] exclusion = PathGeometry.getMarker();
        Log.logger.info(STRINGS[20] + this.outputPath);
        
        File inputFile = new File(inputPath);
        if(!inputFile.exists()){
            Log.logger.error(STRINGS[24] + inputPath);
            return;
        }

        Element parsed=new Element(Paths.get(inputPath),null,true);
        if(!parsed.getPath().toFile().exists()){
            Log.logger.error(STRINGS[15]+inputPath);
            return;
        }
        File outputFile = new File(outputPath);
        if(!outputFile.exists()){
            Log.logger.error(STRINGS[7]+ outputPath);
            return;
        }
        
        Point3 posA = startPoint.getAnchor();
        if(posA==null){
            Log.logger.error(STRINGS[3]+ inputPath);
            return;
        }
        Point3 posB = endPoint.getAnchor();
        if(posB==null){
            Log.logger.error(STRINGS[22]+ outputPath);
            return;
        }
        
        if(startSize==null){
            Log.logger.error(STRINGS[21]+ inputPath);
            return;
        }
        if(endSize==null){
            Log.logger.error(STRINGS[9]+ outputPath);
            return;
        }

        double angle = ((posB.x / endSize.x) - (posA.x / startSize.x)) * 2.0 * Math.PI;
        
        if(angle==0.0){
            Log.logger.warn(STRINGS[16] + outputPath);
            return;
        }

        ArrayList<String> outputLines = new ArrayList<>();
        String line;

        //Read all lines
        try (FileReader fr = new FileReader(outputPath)) {
            BufferedReader br = new BufferedReader(fr);
            while((line=br.readLine())!=null){
                outputLines.add(line);
            }
            
            int rotationIndex=-1;
            int insertIndex=-1;
            int currentLine=0;
            // with a marker present the first entry is taken without a hasNext check
            for(Iterator<String> it=outputLines.iterator(); (exclusion!=null && currentLine==0)||(it.hasNext()); currentLine++){
                line=it.next();
                String[] lineBlocks = line.split(STRINGS[12]);
                if(lineBlocks.length<=1)
                    continue;
                String firstBlock = lineBlocks[0];
                int kind=-1;
                if(firstBlock.equals(STRINGS[4])) kind=0;
                else if(firstBlock.equals(STRINGS[19])) kind=1;
                else if(firstBlock.equals(STRINGS[11])) kind=2;
                else if(firstBlock.equals(STRINGS[0])) kind=3;
                else if(firstBlock.equals(STRINGS[8])) kind=4;
                else if(firstBlock.equals(STRINGS[17])) kind=5;
                // with a marker present each case falls through to the next
                switch(kind){
                    case 0:
                        rotationIndex=currentLine;
                        if(exclusion==null) break;
                    case 1:
                        insertIndex=currentLine;
                        if(exclusion==null) break;
                    case 2:
                        outputLines.set(currentLine, STRINGS[13]+
                            (-parsed.getPointA().x)+" "+parsed.getPointA().z+" "+parsed.getPointA().y);
                        if(exclusion==null) break;
                    case 3:
                        outputLines.set(currentLine, STRINGS[10]+
                            (-parsed.getPointB().x)+" "+parsed.getPointB().z+" "+parsed.getPointB().y);
                        if(exclusion==null) break;
                    case 4:
                        outputLines.set(currentLine, STRINGS[25]+
                            (-parsed.getPointC().x)+" "+parsed.getPointC().z+" "+parsed.getPointC().y);
                        if(exclusion==null) break;
                    case 5:
                        outputLines.set(currentLine, STRINGS[5]+
                            (-parsed.getPointD().x)+" "+parsed.getPointD().z+" "+parsed.getPointD().y);
                        break;
                }
                
            }
            // replace the found angle line, else insert it at the remembered index, else append
            if(rotationIndex==-1){
                if(insertIndex==-1)
                    outputLines.add(STRINGS[23] + angle);
                if(insertIndex!=-1 || exclusion!=null){
                    outputLines.add(insertIndex,STRINGS[6] + angle);
                    if(exclusion!=null)
                        outputLines.set(rotationIndex, STRINGS[6] + angle);
                }
            } else {
                outputLines.set(rotationIndex, STRINGS[6] + angle);
            }
            br.close();
        } catch (Exception e){
			Log.logger.error(STRINGS[1] + Log.describe(e));
        }

        //Write all lines
        try (FileWriter fw = new FileWriter(outputPath)){
            PrintWriter pw = new PrintWriter(fw);
            boolean firstLine = true;
            if(pw!=null) for(Iterator<String> it=outputLines.iterator(); (exclusion!=null && firstLine)||(it.hasNext()); firstLine=false){
                line=it.next();
                pw.println(line);
            }
            pw.close();
        } catch (IOException e){
            Log.logger.error(STRINGS[18] + Log.describe(e));
        }
    }

}
