/*
 * Swing panel that shows an image's type and the start and stop coordinates of the current slice.
 * The constructor stacks a title and three labels in a single GridBagLayout column, and the update
 * methods only rewrite label texts.
 */
package edu.ucla.loni.ccb.shapeviewer.plugin.impl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.vecmath.Point3f;

public class ImageSliceInformationPanel extends JPanel
{
    
    private JLabel _type;
    
    private JLabel _starts;
    
    private JLabel _stops;
    
    public ImageSliceInformationPanel()
    {
        JPanel panel = this;
        panel.setLayout(new GridBagLayout());

        panel.setBounds(0, 0, 150, 150);

        Border etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        Border bevelBorder = new BevelBorder(BevelBorder.LOWERED);

        panel.setBorder(etchedBorder);
        // The second setBorder replaces the first, so only the bevel border is shown.
        panel.setBorder(bevelBorder);
        
        int gridRow = 0;
        int boxFillerSize = 10;
        
        JLabel title = new JLabel("Image Information");
        
        // gridRow advances twice per label, so the title, type, starts and stops sit in rows 0, 2,
        // 4 and 6; GridBagLayout gives the empty rows no height.
        _addComponent(panel, gridRow++, boxFillerSize, title);
        
        gridRow++;
        
        _type = new JLabel("type: n/a");
        
        _addComponent(panel, gridRow++, boxFillerSize, _type);
        
        gridRow++;
        
        // The start and stop labels stay empty until one of the updateSliceInfoDisplay methods is
        // called.
        _starts = new JLabel();
        
        _addComponent(panel, gridRow++, boxFillerSize, _starts);
        
        gridRow++;
        
        _stops = new JLabel();
        
        _addComponent(panel, gridRow++, boxFillerSize, _stops);
        
        gridRow++;
    }
    
    public void updateImageType(String typeText)
    {
        _type.setText("Image Type: " + typeText);
    }
    
    /**
     * Both arrays need at least three entries, read as x, y, z; shorter arrays throw
     * ArrayIndexOutOfBoundsException.
     */
    public void updateSliceInfoDisplay(float[] starts, float[] stops)
    {
        _starts.setText("starts: # " + starts[0] + "," + starts[1] + "," + starts[2]);
        _stops.setText("stops : # " + stops[0] + "," + stops[1] + "," + stops[2]);
    }

    /**
     * Same display from Point3f values, with slightly different label wording than the array form.
     */
    public void updateSliceInfoDisplay(Point3f start, Point3f stop)
    {
        _starts.setText("start : # " + start.x + "," + start.y + "," + start.z);
        _stops.setText("stop  : # " + stop.x + "," + stop.y + "," + stop.z);
    }
    
    private void _addComponent(JPanel pane, int gridRow, int boxFillerSize, JComponent component)
    {
        // Each component takes one cell in column 0, anchored top-left and stretched horizontally
        // across its cell.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = gridRow;
        constraints.anchor = GridBagConstraints.FIRST_LINE_START;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;

        pane.add(component, constraints);
    }
}
