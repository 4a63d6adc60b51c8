/*
 * Shows the URLs found by a crawl in a modal dialog table, where the user can tick which ones to
 * include, edit their frequency and priority, add rows by hand, and save the ticked rows either as
 * an XML sitemap or as a plain URL list. The constructor stores the sitemap and the URL
 * collection, then calls loadItems, which builds the table, the summary and legend panels and the
 * buttons, and shows the dialog. The map rowsError links a row index to its HTTP error code. The
 * cell renderer reads it to colour rows, and the legend checkboxes read it to untick or re-tick
 * every row with a given code. Rows at or above index sizeUrlExtract were added by hand, and only
 * those can be removed. Both save actions run on a new thread and read only rows whose first
 * column is true.
 */
package jalvotia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Modal dialog whose owner is a new, never-shown JFrame, so it is not attached to any existing
 * window.
 */
public class JElementList extends JDialog{
    
    /**
     * Walked in loadItems, where each element's position in the iteration is used directly as the
     * table row index stored in rowsError.
     */
    private Collection<UrlElement> list; // Collection di tutti gli UrlElement (URL estratti)
    private JButton buttonGen;
    private JButton buttonUrlList;
    private JButton buttonAddUrl;
    private JButton buttonRemove;
    private JTable table;
    /**
     * Filled only in loadItems with codes other than 200 and -1; read by CustomTableCellRenderer
     * for colours and by CheckEvent for the Escludi checkboxes.
     */
    private HashMap<Integer, Integer> rowsError; // coppie key-value : key = riga in tabella, value = tipo di errore (codici HTTP sull'URL)
    private JComboBox comboBoxFrequency;
    private JComboBox comboBoxPriority;
    private SiteMap sitemap;
    /**
     * Count of rows loaded from the crawl; any row index at or above this value belongs to a row
     * the user added.
     */
    private int sizeUrlExtract;
    
    /**
     * One listener shared by the four legend checkboxes; it must exist before createLegendPanel
     * attaches it to them.
     */
    private CheckEvent checkListener;
    /**
     * The same colours fill the legend swatches and the text of error rows, so each legend entry
     * matches the rows it describes.
     */
    private Color COLOR_BAD_REQUEST = Color.BLUE;
    private Color COLOR_FORBIDDEN = Color.LIGHT_GRAY;
    private Color COLOR_NOT_FOUND = Color.RED;
    private Color COLOR_NOT_ACCEPTED = Color.GREEN;
    
    /**
     * Costruttore
     * @param sitemap SiteMap
     * @param list lista di UrlElement
     */
    public JElementList(SiteMap sitemap, Collection<UrlElement> list){
        // The dialog is modal, so the setVisible(true) at the end of loadItems blocks until the
        // dialog is closed, and the constructor does not return until then.
        super(new JFrame(),"Simple Sitemap Generator XML by Luca Bianchi",true);
        this.sitemap = sitemap;
        this.list = list;
        // Created before loadItems runs, because loadItems fills this map and also reads its size
        // for the error totals.
        rowsError = new HashMap<Integer, Integer>();
        loadItems();
    }
    
    public int getSizeUrlExtract() {
        return sizeUrlExtract;
    }

    public void setSizeUrlExtract(int sizeUrlExtract) {
        this.sizeUrlExtract = sizeUrlExtract;
    }
    
    
    
    /**
     * Carica gli items nella tabella
     */
    protected void loadItems(){
        // Created first because createLegendPanel, called later in this method, attaches it to
        // every Escludi checkbox.
        checkListener = new CheckEvent();
        LinkElement[] links = sitemap.getLinkElements(list);
        
        // One row per link, with five columns in the same order as the title array below.
        Object[][] object = new Object[links.length][5];
        // Fixes the boundary between crawled rows and rows added later by the Add URL button.
        setSizeUrlExtract(object.length);
        Iterator<UrlElement> it = list.iterator();
        
        // k counts positions in the URL collection and serves as the row index; for example, if
        // the third URL returned 404, the map gets 2 mapped to 404 and row 2 is drawn in red.
        int k = 0;
        while(it.hasNext()){
            UrlElement url = it.next();
            int code = url.getCode();
            // Codes 200 and -1 are not counted as errors. Any other code is counted in the error
            // total, including one such as 500 that has no legend colour and so is drawn in the
            // default colour.
            if(code != 200 && code != -1)
                rowsError.put(k, code);
            k++;
        }
        String[] rowHeaders = new String[object.length];
        for(int i=0;i<links.length;i++){
            rowHeaders[i]=""+(i+1);
            // Every crawled row starts with Include ticked.
            object[i][0] = new Boolean(true);
            object[i][1] = links[i].getUrl();
            object[i][2] = links[i].getFrequency();
            object[i][3] = links[i].getPriority();
            object[i][4] = links[i].getLastmod();
        }
        // These two combo boxes are reused by every editor the table makes for columns 2 and 3,
        // and they start on the sitemap's defaults.
        comboBoxFrequency = new JComboBox(SiteMap.frequency);
        comboBoxPriority = new JComboBox(SiteMap.priority);
        comboBoxFrequency.setSelectedItem(sitemap.getDefaultFrequency());
        comboBoxPriority.setSelectedItem(sitemap.getDefaultPriority());
        String[] title = {"Includi","Url","Frequenza","Priorità","Ultima modifica"};
        DefaultTableModel model = new DefaultTableModel(object,title);
        // The anonymous subclass picks the renderer and editor by column: column 0 uses a
        // checkbox, columns 2 and 3 use combo boxes, and columns 1 and 4 use the standard editor.
        // Other columns get the colouring renderer. A new renderer or editor is built on each
        // call.
        table = new JTable(model){
            
            public TableCellRenderer getCellRenderer(int row, int column){
                if(column == 0)
                    return new CheckBoxCellRenderer();
                return new CustomTableCellRenderer();
            }
            
            public TableCellEditor getCellEditor(int row,int column){
                if(column == 0)
                    return new CheckBoxCellEditor();
                else if(column == 2 || column == 3){
                    if(column == 2)
                        return new DefaultCellEditor(comboBoxFrequency);
                    return new DefaultCellEditor(comboBoxPriority);
                }else
                    return super.getCellEditor(row,column);
            }
        };
        // Each change of selection rechecks whether the selected row may be removed.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e){
                eventSelectionTable();
            }
        });
        table.setRowHeight(20);
        // Columns are looked up by header text, so these strings must match the title array
        // exactly or JTable.getColumn throws IllegalArgumentException.
        table.getColumn("Url").setPreferredWidth(400);
        table.getColumn("Includi").setPreferredWidth(70);
        table.getColumn("Frequenza").setPreferredWidth(80);
        table.getColumn("Priorità").setPreferredWidth(50);
        table.getColumn("Ultima modifica").setPreferredWidth(100);
        
        buttonGen = new JButton("Genera Sitemap XML");
        buttonUrlList = new JButton("Salva URL List");
        buttonAddUrl = new JButton("Aggiungi URL");
        buttonRemove = new JButton("Rimuovi URL");
        // Stays disabled until a row added by the user is selected; see eventSelectionTable.
        buttonRemove.setEnabled(false);
        
        // One listener handles both buttons and tells them apart by the event source.
        ButtonAddRemoveUrl addRemoveListener = new ButtonAddRemoveUrl();
        buttonAddUrl.addActionListener(addRemoveListener);
        buttonRemove.addActionListener(addRemoveListener);
        
        JScrollPane scroll = new JScrollPane(table);
        scroll.setBorder(new LineBorder(Color.BLACK,1));
        TitledBorder border = new TitledBorder("Risultato");
        border.setTitleJustification(TitledBorder.CENTER);
        TitledBorder borderLegend = new TitledBorder("Legenda");
        borderLegend.setTitleJustification(TitledBorder.CENTER);
        JPanel panelHeader = new JPanel(new GridLayout(1,2));
        // Three label pairs. The correct count is the total minus the errors; for example, 10 URLs
        // with 3 errors shows 7.
        JPanel panelResult = new JPanel(new GridLayout(3,2));
        JPanel panelLegend = new JPanel();
        panelResult.add(new JLabel("Totale URL estratti : ",JLabel.RIGHT));
        panelResult.add(new JLabel(""+object.length));
        panelResult.add(new JLabel("Totale URL con errori : ",JLabel.RIGHT));
        panelResult.add(new JLabel(""+rowsError.size()));
        panelResult.add(new JLabel("Totale URL corretti : ",JLabel.RIGHT));
        panelResult.add(new JLabel(""+(object.length - rowsError.size())));
        panelResult.setBorder(border);
        panelLegend.add(createLegendPanel());
        panelLegend.setBorder(borderLegend);
        panelHeader.add(panelResult);
        panelHeader.add(panelLegend);
        
        buttonGen.addActionListener(new ButtonCreateSiteMap());
        buttonUrlList.addActionListener(new ButtonCreateUrlList());
        
        JPanel buttonGroup = new JPanel();
        buttonGroup.add(buttonAddUrl);
        buttonGroup.add(buttonRemove);
        buttonGroup.add(buttonGen);
        buttonGroup.add(buttonUrlList);
        
        // Summary and legend at the top, the table in the centre, the buttons at the bottom.
        super.getContentPane().add(panelHeader,BorderLayout.NORTH);
        super.getContentPane().add(scroll,BorderLayout.CENTER);
        super.getContentPane().add(buttonGroup,BorderLayout.SOUTH);
        super.setPreferredSize(new Dimension(700,400));
        super.pack();
        // Because the dialog is modal, this call blocks until the user closes it.
        super.setVisible(true);
    }
    
    /**
     * Crea il pannello di legenda
     * @return JPanel
     */
    private JPanel createLegendPanel(){
        // One row for each of the HTTP codes 400, 403, 404 and 406, matching the cases in
        // CustomTableCellRenderer.
        JPanel panel = new JPanel(new GridLayout(4,1));
        JPanel[] rowsPanel = new JPanel[4];
        rowsPanel[0] = createRowPanel(COLOR_BAD_REQUEST, "Errore HTTP 400 : Bad request",400);
        rowsPanel[1] = createRowPanel(COLOR_FORBIDDEN, "Errore HTTP 403 : Forbidden",403);
        rowsPanel[2] = createRowPanel(COLOR_NOT_FOUND, "Errore HTTP 404 : Not found",404);
        rowsPanel[3] = createRowPanel(COLOR_NOT_ACCEPTED, "Errore HTTP 406 : Not accettable",406);
        for(int i=0; i<rowsPanel.length;i++)
            panel.add(rowsPanel[i]);
        return panel;
    }
    
    /**
     * Evento di selezione di una riga nella tabella
     */
    private void eventSelectionTable(){
        // getSelectedRow returns -1 when nothing is selected, which is below the boundary, so the
        // button is disabled. With 5 crawled rows, selecting row 5 (the first added row) enables
        // it.
        if(table.getSelectedRow()>=getSizeUrlExtract() )
            buttonRemove.setEnabled(true);
        else
            buttonRemove.setEnabled(false);
    }
    
    
    /**
     * Aggiunge una riga vuota al DataTable
     */
    private void addEmptyRow(){
        DefaultTableModel model = (DefaultTableModel)table.getModel();
        Object[] object = new Object[model.getColumnCount()];
        // A manual row starts ticked, with an empty URL and the sitemap's default frequency,
        // priority and last-modified value.
        object[0] = new Boolean(true);
        object[1] = "";
        object[2] = sitemap.getDefaultFrequency();
        object[3] = sitemap.getDefaultPriority();
        object[4] = sitemap.getDefaultLastmod();
        model.addRow(object);
        // Selecting the new row fires the selection listener, and since its index is at or above
        // sizeUrlExtract, the Remove button becomes enabled.
        table.setRowSelectionInterval(model.getRowCount()-1, model.getRowCount()-1);
        table.requestFocus();
    }
    
    /**
     * Crea una riga da inserire nella legenda
     * @param c Colore
     * @param label Etichetta
     * @param code Codice HTTP
     * @return JPanel
     */
    private JPanel createRowPanel(Color c,String label,int code){
        JPanel rowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        rowPanel.setBorder(new LineBorder(Color.ORANGE,1));
        JPanel color = new JPanel();
        JCheckBox escludi = new JCheckBox("Escludi",false);
        // The HTTP code is kept as the checkbox name so CheckEvent can parse it back and find the
        // rows with that code.
        escludi.setName(""+code);
        escludi.addActionListener(checkListener);
        
        color.setBackground(c);
        color.setSize(new Dimension(40,40));
        
        rowPanel.add(escludi);
        rowPanel.add(color);
        rowPanel.add(new JLabel(" : "+label,JLabel.LEFT));
        
        return rowPanel;
    }
    
    /**
     * Renderizzatore di colori per la tabella
     */
    private class CustomTableCellRenderer extends DefaultTableCellRenderer{
        /**
         * Bold font applied only to the URL column.
         */
        private Font f = new Font("",Font.BOLD,13);
        public CustomTableCellRenderer()
        {}


        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {

            // The superclass sets the text, background and selection colours first; rows with no
            // error, or with a code not in the switch, keep those colours.
            Component c = super.getTableCellRendererComponent(table, value,
                            isSelected, hasFocus, row, column);

            if(column == 1)
                c.setFont(f);

            // row is the view index, checked against the indexes recorded when the table was
            // loaded.
            if (rowsError.containsKey(row))
            {
                Integer code = rowsError.get(row);

                switch(code.intValue()){
                    case 400 : 
                        c.setForeground(COLOR_BAD_REQUEST);
                        break;
                    case 403 :c.setForeground(COLOR_FORBIDDEN);
                        break;
                    case 404 : c.setForeground(COLOR_NOT_FOUND);
                        break;
                    case 406 : c.setForeground(COLOR_NOT_ACCEPTED);
                        break;
                }
            }

            return c;
        }
    }
    
    /**
     * Editor per la colonna includi che si riferisce ad ogni URL presente nella tabella
     */
    private class CheckBoxCellEditor extends AbstractCellEditor implements TableCellEditor
    {
        protected JCheckBox checkBox;


        public CheckBoxCellEditor()
        {
            checkBox = new JCheckBox();
            checkBox.setHorizontalAlignment( JLabel.CENTER );
            checkBox.setBackground(Color.white);
        }


        public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
        {
            // Assumes the cell holds a Boolean, which holds for column 0 as filled by loadItems,
            // addEmptyRow and CheckEvent.
            checkBox.setSelected( ((Boolean)value).booleanValue());  
            return checkBox;
        }


        public Object getCellEditorValue()
        {
            // Returned to the table model as the new Include value when editing stops.
            return Boolean.valueOf( checkBox.isSelected() );
        }
    }


    /**
     * Draws column 0 as a centred checkbox; the renderer is itself the component that is painted.
     */
    private class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer
    {

        public CheckBoxCellRenderer(){
            super();
            setOpaque(true);
            setHorizontalAlignment( JLabel.CENTER );
        }


        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            
            if (value instanceof Boolean)
            {
                setSelected( ((Boolean)value).booleanValue() );
                // Follows the cell's editability, so an editable Include cell is drawn as an
                // enabled checkbox.
                setEnabled( table.isCellEditable( row, column ) );
                if ( isSelected )
                {
                    setBackground( table.getSelectionBackground() );
                    setForeground( table.getSelectionForeground() );
                  }
                else
                {
                    setForeground( table.getForeground() );
                    setBackground( table.getBackground() );
                  }

                return this;
            }
            return null;
        }
    }
    
    /**
     * Ticking Escludi for a code sets Include to false on every row recorded with that code, and
     * unticking sets it back to true. For example, ticking the 404 box unticks every row that
     * returned 404.
     */
    private class CheckEvent implements ActionListener{
        public void actionPerformed(ActionEvent e){
            if(e.getSource() instanceof JCheckBox){
                JCheckBox check = (JCheckBox)e.getSource();
                // The checkbox name is the code set in createRowPanel, such as 404.
                int n = Integer.parseInt(check.getName());
                TableModel model = table.getModel();
                for(int i=0; i<model.getRowCount(); i++){
                    if(rowsError.containsKey(i)){
                        int code = rowsError.get(i);
                        if(code == n){
                            if(check.isSelected())                            
                                model.setValueAt(new Boolean(false), i, 0);
                            else
                                model.setValueAt(new Boolean(true), i, 0);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Listener per il bottone genera sitemap
     */
    private class ButtonCreateSiteMap implements ActionListener{
        public void actionPerformed(ActionEvent e){
            // Clearing the selection also fires the selection listener, which disables the Remove
            // button while the save runs.
            table.clearSelection();
            // The save runs on its own thread, so this listener returns at once.
            new Thread(new SaveSiteMap()).start();
        }
    }
    
    /**
     * Listener per il bottone Salva URL List
     */
    private class ButtonCreateUrlList implements ActionListener{
        public void actionPerformed(ActionEvent e){
            table.clearSelection();
            new Thread(new SaveUrlList()).start();
        }
    }
    
    private class ButtonAddRemoveUrl implements ActionListener{
        public void actionPerformed(ActionEvent e){
            Object source = e.getSource();
            if(source == buttonAddUrl)
                addEmptyRow();
            else if(source == buttonRemove){
                // After a removal the selection has changed, so the Remove button state is worked
                // out again.
                removeSelectedRow();
                eventSelectionTable();
            }
        }
    }
    
    private void removeSelectedRow(){
        // Only rows added by the user can be removed; with no selection, -1 fails this test and
        // nothing happens.
        if(table.getSelectedRow()>=getSizeUrlExtract() )
            ((DefaultTableModel)table.getModel()).removeRow(table.getSelectedRow());
    }
    
    private class SaveSiteMap implements Runnable{
        public void run(){
            // Both save buttons stay disabled until this run ends, so a second save cannot start
            // in the meantime.
            buttonGen.setEnabled(false);
            buttonUrlList.setEnabled(false);
            JElementList.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // Two passes are made: the first counts the ticked rows so the array has exactly that
            // size, and the second fills it. For example, 8 rows with 2 unticked gives an array of
            // 6.
            int count = 0;
            for(int i=0; i<table.getRowCount();i++){
                if(((Boolean)table.getValueAt(i, 0)).booleanValue())
                    count++;
            }
            LinkElement[] link = new LinkElement[count];
            int index=0;
            for(int i=0; i<table.getRowCount();i++){
                if(((Boolean)table.getValueAt(i, 0)).booleanValue()){
                    link[index] = new LinkElement();
                    link[index].setUrl((String)table.getValueAt(i, 1));
                    link[index].setFrequency((String)table.getValueAt(i, 2));
                    // Priority is turned into text by string concatenation instead of a cast, so
                    // any object type in that cell is accepted.
                    link[index].setPriority(""+table.getValueAt(i, 3));
                    link[index].setLastmod((String)table.getValueAt(i, 4));
                    index++;
                }
            }
            try{
                    JFileChooser fc = new JFileChooser();
                    fc.showSaveDialog(JElementList.this);
                    // A fresh chooser that was cancelled returns null here, and FileOutputStream
                    // then throws NullPointerException. The empty handler ends the save silently
                    // for that case; an IOException is shown to the user.
                    File f = fc.getSelectedFile();
                    DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
                    // Writes the collected links as sitemap XML to the chosen file.
                    SiteMap.writeXmlSiteMap(link, out);
                    out.close();
            }catch(NullPointerException exc){
            }catch(IOException ex){
                JOptionPane.showMessageDialog(JElementList.this, "Salvataggio non riuscito: "+ex.getMessage(), "Errore", JOptionPane.ERROR_MESSAGE);
            }
            // The buttons and the normal cursor come back whether the save worked, failed or was
            // cancelled.
            buttonGen.setEnabled(true);
            buttonUrlList.setEnabled(true);
            JElementList.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }
    
    private class SaveUrlList implements Runnable{
        public void run(){
            // The table and all four buttons are disabled while the ticked URLs are gathered and
            // written.
            table.setEnabled(false);
            buttonGen.setEnabled(false);
            buttonUrlList.setEnabled(false);
            buttonAddUrl.setEnabled(false);
            buttonRemove.setEnabled(false);
            // Builds one string holding each ticked URL followed by a CRLF line ending.
            String urlList = "";
            for(int i=0; i<table.getRowCount(); i++){
                if(((Boolean)table.getValueAt(i, 0)).booleanValue())
                    urlList+=table.getValueAt(i, 1)+"\r\n";
            }
            try{
                JFileChooser fc = new JFileChooser();
                fc.showSaveDialog(JElementList.this);
                File f = fc.getSelectedFile();
                DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
                // String.getBytes() without an argument encodes with the platform's default
                // charset.
                out.write(urlList.getBytes());
                out.close();
            }catch(NullPointerException exc){
            }catch(IOException ex){
                // Same handling as in SaveSiteMap: a cancelled chooser ends silently, while an I/O
                // failure is reported in a dialog.
                JOptionPane.showMessageDialog(JElementList.this, "Salvataggio non riuscito: "+ex.getMessage(), "Errore", JOptionPane.ERROR_MESSAGE);
            }
            // Remove is left disabled here and is enabled again only when a user-added row is
            // selected.
            buttonGen.setEnabled(true);
            buttonUrlList.setEnabled(true);
            buttonAddUrl.setEnabled(true);
            table.setEnabled(true);
        }
    }
    
    /**
     * Standalone entry point: it shows a JSiteMap component in a frame that ends the program when
     * closed, and does not open this dialog itself.
     */
    public static void main(String []argv){
        JFrame frame = new JFrame("");
        frame.getContentPane().add(new JSiteMap());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }
}
