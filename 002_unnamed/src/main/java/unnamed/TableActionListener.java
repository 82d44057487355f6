package unnamed;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import geometry.Point3;

import net.miginfocom.swing.MigLayout;

class TableActionListener implements MouseListener
{
    final MissionDialog view;

    TableActionListener(MissionDialog view){
        this.view=view;
    }

    @Override
    public void mousePressed(MouseEvent arg0) {
        final int[] indices = ItemListFrame.getIndices();
        final Point3 location=new Point3(arg0.getX(),arg0.getY());
        switch(arg0.getButton())
        {
            case MouseEvent.BUTTON1:
                if(indices!=null)return;
                // without indices the left button is handled like the right one
            case MouseEvent.BUTTON3:
                final int rowIndex=this.view.table.getSelectedRow();
                final int columnIndex=this.view.table.getSelectedColumn();
                final Track trackToEdit=this.view.mission.tracks.get(rowIndex);

                // delete track
                if(columnIndex == this.view.columnIndex.get(TableActionListener.strings[23])){
                    if (JOptionPane.showConfirmDialog(this.view, TableActionListener.strings[14], TableActionListener.strings[4], JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){

                        this.view.tableModel.removeRow(rowIndex);
                        this.view.mission.removeTrack(trackToEdit);
                        int trackIndex=0;
                        final Iterator<Track> iterator=this.view.mission.getTracks().iterator();
                        // without indices the first track is renumbered before hasNext is checked
                        boolean checkNext=indices!=null;
                        while(true)
                        {
                            if(checkNext)
                            {
                                if(!iterator.hasNext())break;
                                checkNext=false;
                            }
                            else
                            {
                                final Track track=iterator.next();
                                track.setIndex(trackIndex);
                                track.setLabel(TableActionListener.strings[26] + trackIndex);
                                this.view.tableModel.setValueAt(trackIndex, trackIndex, 0);
                                ++trackIndex;
                                checkNext=true;
                            }
                        }
                        if(indices!=null)return;
                    }
                    else return;
                }

                // set duration
                if(columnIndex == this.view.columnIndex.get(TableActionListener.strings[10])){
                    final JFrame frame = new JFrame(TableActionListener.strings[19]);
                    final JPanel payload = new JPanel();
                    final JPanel settings = new JPanel();
                    payload.add(settings, TableActionListener.strings[7]);
                    settings.setLayout(new MigLayout("", TableActionListener.strings[2], TableActionListener.strings[27]));
                    settings.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), TableActionListener.strings[8], TitledBorder.CENTER, TitledBorder.TOP, null, null));
                    settings.add(new JLabel(TableActionListener.strings[25]), TableActionListener.strings[15]);
                    final long duration=trackToEdit.getDuration();
                    final DurationUnit unit = TimeFormat.unitFor(duration);
                    final double value = duration / DurationUnit.scaleOf(Integer.valueOf(1), unit);
                    final JTextField field = new JTextField();
                    field.setText(String.valueOf(value));
                    field.setColumns(10);
                    settings.add(field, TableActionListener.strings[9]);
                    final JComboBox<DurationUnit> unitBox = new JComboBox(DurationUnit.values());
                    unitBox.setSelectedItem(unit);
                    settings.add(unitBox, TableActionListener.strings[11]);
                    final String[] operanda={TableActionListener.strings[20],TableActionListener.strings[6],TableActionListener.strings[3]};
                    final JComboBox<String> operandBox=new JComboBox<>(operanda);
                    settings.add(operandBox, TableActionListener.strings[22]);
                    final JPanel buttonPanel=new JPanel();
                    payload.add(buttonPanel,TableActionListener.strings[16]);
                    final JButton okButton=new JButton(TableActionListener.strings[12]);
                    okButton.addActionListener(E->{

                        final double amount=Double.parseDouble(field.getText());
                        final int[] flag= ItemListFrame.getIndices();
                        final DurationUnit multiple=(DurationUnit)unitBox.getSelectedItem();
                        final long amountRaw=(long)DurationUnit.scaleOf(amount, multiple);

                        final String operand=(String)operandBox.getSelectedItem();
                        long rawTime=0;
                        operation:
                        {
                            if(operand.equals(TableActionListener.strings[0]))
                            {
                                rawTime=amountRaw;
                                if(flag!=null)break operation;
                            }
                            if(operand.equals(TableActionListener.strings[18])){
                                rawTime=trackToEdit.getDuration()+amountRaw;
                                if(flag!=null)break operation;
                            }
                            if(operand.equals(TableActionListener.strings[13])){
                                rawTime=trackToEdit.getDuration()-amountRaw;
                            }
                        }

                        trackToEdit.setDuration(rawTime);
                        this.view.tableModel.setValueAt(TimeFormat.format(rawTime), rowIndex, columnIndex);
                        frame.setVisible(false);
                    });

                    buttonPanel.setLayout(new MigLayout("", TableActionListener.strings[1], TableActionListener.strings[17]));
                    buttonPanel.add(okButton,TableActionListener.strings[5]);
                    final JButton cancelButton=new JButton(TableActionListener.strings[21]);
                    cancelButton.addActionListener(E->{frame.setVisible(false);});
                    buttonPanel.add(cancelButton,TableActionListener.strings[24]);
                    frame.setAlwaysOnTop(true);
                    frame.setBounds(100, 100, 450, 200);
                    frame.add(payload);
                    frame.setLocationRelativeTo(null);
                    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                    frame.setVisible(true);
                }
                break;
        }
    }
    @Override
    public void mouseClicked(MouseEvent arg0) {}
    @Override
    public void mouseEntered(MouseEvent arg0) {}
    @Override
    public void mouseExited(MouseEvent arg0) {}
    @Override
    public void mouseReleased(MouseEvent arg0) {}
    private static final String[] strings;

    static {
        final String[] decoded = new String[28];
        int cursor = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000b';
        int position = -1;
        int key = 30;
        boolean secondBlock = false;
        while (true) {
            ++position;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                final int mask;
                switch (i % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 44;
                        break;
                    case 3:
                        mask = 17;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 31;
                        break;
                    default:
                        mask = 7;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                ++i;
            } while (i < chars.length);
            decoded[cursor++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                // each chunk is preceded by its length
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                strings = decoded;
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0003';
            position = -1;
            key = 112;
            secondBlock = true;
        }
    }
}
