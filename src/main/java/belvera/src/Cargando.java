/*
 * Shows a red progress bar on a black screen while it runs one of two loading jobs chosen by tipo,
 * then hands the display to another screen. The job starts from inside the first paint call,
 * guarded by bGenerarBarraProgreso, and barraProgreso forces repaints while it works so the bar
 * grows. Type 0 fills the level's block images and then shows the level. Type 1 reads saved
 * records from the RMS store "Records" into the midlet's record arrays, then builds and shows the
 * menu.
 */
package belvera.src;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Cargando extends Canvas {
    BelveRa belvera;
    public int tipo;
    /**
     * progreso counts finished steps and max_progreso is the step total; barraProgreso sets both
     * before the bar is first drawn, and paint divides by max_progreso.
     */
    public int progreso =  0;
    public int max_progreso;
    public String texto = "";
    /**
     * Cleared on the first paint so the loading job runs only once, even though the job itself
     * triggers further paints.
     */
    public boolean bGenerarBarraProgreso = true;

    public Cargando(BelveRa belvera, int tipo)
    {
        this.belvera = belvera;
        this.tipo = tipo;
        // The canvas size is stored on the midlet so that paint here and the other screens can lay
        // out with it.
        belvera.CANVAS_ANCHO = this.getWidth();
        belvera.CANVAS_ALTO = this.getHeight();
    }

    public void barraProgreso()
    {
        int i;
        switch (tipo)
        {
            default:
                break;
            case 0:
                texto = "Loading...";
                // Seven image loads are counted, so the bar is full when progreso reaches 7.
                max_progreso = 7;
                belvera.nivel.bloques = new Image[8];
                // el bloque 7 es una celda vacía en blanco
                belvera.nivel.bloques[7] = Image.createImage(belvera.nivel.ladoCelda,belvera.nivel.ladoCelda);
                Graphics g = belvera.nivel.bloques[7].getGraphics();
                g.setColor(0xFFFFFF);
                g.fillRect(0,0,belvera.nivel.ladoCelda,belvera.nivel.ladoCelda);
                // Indices 0 to 6 come from resources named by cell side and index, e.g. ladoCelda
                // 16 and i 3 give "/images/16-3.png"; a failed load leaves that slot null but
                // still advances the bar.
                for(i=0;i<=6;i++)
                {
                    try
                    {
                        belvera.nivel.bloques[i] = Image.createImage("/images/"+belvera.nivel.ladoCelda+"-"+i+".png");
                    }
                    catch (IOException e)
                    {
                        System.out.println(""+e.toString()+" Fallo al carga /images/"+belvera.nivel.ladoCelda+"-"+i+".png");
                    }
                    progreso++;
                    // serviceRepaints makes paint run now, so the bar visibly grows during the
                    // loop; paint does not re-enter this method because the flag is already
                    // cleared.
                    repaint();serviceRepaints();
                }
                belvera.display.setCurrent(belvera.nivel);
                break;
            case 1:
                texto = "EJ3 BelveRa";
                max_progreso = belvera.nivelesCompletados;
                // Forced to 1 so the bar's width division in paint has a nonzero divisor when no
                // levels are completed.
                if(max_progreso == 0) max_progreso = 1;
                // Each array has 101 slots, so a level number up to 100 can index it directly.
                belvera.recordsRegistroID = new int[100+1];
                belvera.recordsNumMov = new int[100+1];
                belvera.recordsNombre = new String[100+1];
                belvera.recordsTimestamp = new long[100+1];
                int numNivel;
                try
                {
                    belvera.tablaRecords = RecordStore.openRecordStore("Records", true); //abre o crea Records
                    //ahora tenemos abierto el RecordStore y listo para meter/obtener records
                    System.out.println("Tabla de records abierta");
                    // The slot is chosen by the level number stored inside each record, not by i;
                    // i is kept in recordsRegistroID as that level's record ID.
                    for( i=1; i<=belvera.nivelesCompletados; i++)
                    {
                        try
                        {
                            //Cargar el record del registro i
                            byte[] dataBuf = belvera.tablaRecords.getRecord(i);
                            ByteArrayInputStream bais = new ByteArrayInputStream(dataBuf); // creamos array para poder desempaquetar datos
                            try
                            {
                                DataInputStream dis = new DataInputStream(bais); //tubo para datos
                                // Fields are read in fixed order int, int, UTF string, long; a
                                // record that does not fit this layout throws IOException and is
                                // skipped.
                                numNivel = dis.readInt();
                                int numMov =dis.readInt();
                                String nombre =dis.readUTF();
                                long timestamp = dis.readLong();
                                belvera.recordsRegistroID[numNivel] = i;
                                belvera.recordsNumMov[numNivel] = numMov;
                                belvera.recordsNombre[numNivel] = nombre;
                                belvera.recordsTimestamp[numNivel] = timestamp;
                                System.out.println("    cargarRecord::nivel "+numNivel+" :: registroID="+i);
                            }
                            catch(IOException e)
                            {
                                System.out.println(""+e.toString()+" cargarRecord::dis registro:"+i);
                            }
                        }
                        catch(RecordStoreException e)
                        {
                            System.out.println(""+e.toString()+" cargarRecord::bais registro:"+i);
                        }
                        progreso++;
                        // Only every tenth record triggers a redraw, e.g. with 25 completed levels
                        // the bar is redrawn at 10 and 20.
                        if(progreso%10 == 0)
                        {
                            repaint();serviceRepaints();
                        }
                    }
                }
                catch(RecordStoreException e)
                {
                    System.out.println(e.toString());
                }
                // The menu is built and shown even if the record store failed to open.
                belvera.menu = new Menu(belvera);
                belvera.display.setCurrent(belvera.menu);
        }
    }

    public void paint(Graphics g)
    {
        // On the first paint the whole loading job runs before anything is drawn, and it switches
        // the display away at its end.
        if(bGenerarBarraProgreso)
        {
            bGenerarBarraProgreso = false;
            barraProgreso();

        }
        g.setFont(belvera.fuenteMN);
        g.setColor(0x000000);
        g.fillRect(0,0,belvera.CANVAS_ANCHO,belvera.CANVAS_ALTO);
        g.setColor(0xFFFFFF);
        g.drawRect(1,belvera.CANVAS_ALTO/2,belvera.CANVAS_ANCHO-2,belvera.fuenteMN.getHeight());
        g.drawString(texto,belvera.CANVAS_ANCHO/2,belvera.CANVAS_ALTO/2-5,g.BOTTOM|g.HCENTER);
        g.setColor(0xFF0000);
        // Fill width is progreso*(width-6)/max_progreso, e.g. width 176 with 3 of 7 steps gives
        // 510/7 = 72 pixels.
        g.fillRect(3,belvera.CANVAS_ALTO/2+2,(progreso*(belvera.CANVAS_ANCHO-6))/max_progreso,belvera.fuenteMN.getHeight()-3);
    }
}
