package belvera.src;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * MIDlet del juego: une las pantallas y guarda lo que comparten.
 */
public class BelveRa extends MIDlet {
    public Display display;
    public int CANVAS_ANCHO, CANVAS_ALTO; //tamaño del canvas, lo pone Cargando
    public Font fuenteMN, fuenteM; //títulos y menús; texto pequeño

    //pantallas
    public Nivel nivel;
    public int nivelActual = 1; //nivel mostrado y jugado
    public Menu menu;
    public Cargando cargando;
    public ElegirNivel elegirNivel;
    public NombreRecord nombreRecord;

    //records, por número de nivel (los crea Cargando tipo 1)
    public RecordStore tablaRecords;
    public int[] recordsRegistroID, recordsNumMov;
    public String[] recordsNombre;
    public long[] recordsTimestamp;
    public int nivelesCompletados = 0; //registros en "Records", uno por nivel completado

    public void startApp() {
        display = Display.getDisplay(this);
        fuenteMN = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        fuenteM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        try {
            RecordStore rs = RecordStore.openRecordStore("Records", true);
            nivelesCompletados = rs.getNumRecords();
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println(e.toString()+" startApp::Records");
        }
        nombreRecord = new NombreRecord(this);
        cargando = new Cargando(this, 1); //carga los records y abre el menú
        display.setCurrent(cargando);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean incondicional) {
        try {
            if (tablaRecords != null) tablaRecords.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println(e.toString()+" destroyApp::Records");
        }
    }

    //fecha del record como texto; tipo 4: día/mes/año, el único que usan las pantallas
    public String ej3Date(int tipo, long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp));
        return calendar.get(Calendar.DAY_OF_MONTH)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.YEAR);
    }
}
