package belvera.src;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

/**
 * juego del nivel
 */
class Nivel extends Canvas {
    public BelveRa belvera;
    
    public static final int
        NO_RECORD =      9999999; //no hay aún record en este nivel

    //movimiento
    public static final int
        QUIETO  = -1,
        IZQUIERDA = 1, DERECHA = 3, ARRIBA = 0, ABAJO = 2,
        IZQUIERDA_CAJA = 5, DERECHA_CAJA = 7, ARRIBA_CAJA = 4, ABAJO_CAJA = 6;
    //qué hay en la celda
    public static final int
        ESPACIO = 0, MURO = 1, ALMACEN = 2, PUNTERO = 3, PUNTERO_ALMACEN = 5,
        CAJA = 4, CAJA_ALMACEN = 6;

    public Image[]bloques; //imágenes de los bloques
    public boolean
        bImgCargadas =     false, //se han cargado ya las imágenes?
        bRepintarPantalla = true, //true: pinta la pantalla entera. false: sólo repinta las celdas implicadas
        bVerPopup =         false, //se ha pulsado alguna tecla, vemos el PopUp
        bVerMarcador =      true; //mostrar el marcador
    public int
        clip_x, clip_y, clip_ancho, clip_alto; //área que se repintará
    public Image popup_i;
    public int   x0 =0, y0 =0, //esquina superior-izquierda del juego
        tipoPopup =     0; //qué PopUp es el activo
    public int indice = 0; //el índice del menú del popup actual
    public int   nivel =  1; //nivel cargado
    public String nombre = ""; //nombre de este nivel
    public String autor =  ""; //autor de este nivel
    public int   ancho =  0, //ancho en celdas del tablero de juego
        alto =    0, //alto en celdas del tablero de juego
        ladoCelda = 4; //lado en pixel de cada celda
    public int[][] tablero; //contenido de cada celda
    public int[] movHistorial; //historial de movimientos
    public int   movTotal, //total de movimientos realizados en la partida
        movRecord; //movimientos récord en este nivel
    public String  nombreRecord =    ""; //nombre del jugador con el record en este nivel
    public long    timestampRecord = 0L; //timestamp del record en este nivel
    public int   numAlmacenes =   0, //número de almacenes en este nivel
        numCajasColocadas =         0; //número de almacenes con caja encima en el tablero
    public int   puntero_i, puntero_j; //situación en el tablero del puntero de juego
    public long    tiempoInicio =     0L; //cuándo empezó este nivel

    //Constructor
    public Nivel(BelveRa game, int level) {
        belvera = game;
        nivel = level;
        movTotal = 0;
        movRecord = NO_RECORD;
        movHistorial = new int[200]; //inicializar lista de movimientos
        tiempoInicio = System.currentTimeMillis();
        //carga el nivel
        cargarNivel();
        //pone en blanco los espacios fuera del campo de acción
        blanquearNivel();

        //calcula el tamaño óptimo de celda
        ladoCelda = belvera.CANVAS_ANCHO / ancho;
        // Cell side is the smaller of width/ancho and height/alto, clamped to 4..20. Example: a
        // 176x208 canvas and a 10x8 level give 17 and 26, so 17.
        if (ladoCelda > belvera.CANVAS_ALTO / alto) {
            ladoCelda = belvera.CANVAS_ALTO / alto;
        }
        if (ladoCelda < 4) {
            ladoCelda = 4;
        }
        if (ladoCelda > 20) {
            ladoCelda = 20;
        }
        // Centres the board: with the numbers above, x0 = (176-170)/2 = 3.
        x0 = (belvera.CANVAS_ANCHO -  ancho *ladoCelda)/2;
        y0 = (belvera.CANVAS_ALTO - alto *ladoCelda)/2;

        //carga el record (si existe)
        if (belvera.recordsNumMov[ belvera.nivelActual ] !=0) {
            cargarRecord();
        }
    }

    //cuenta las cajas colocadas sobre almacenes
    public void cajasColocadas() {
       // Size 8 so every value 0..7 can index it, including the 7 that blanquearNivel writes. Only
       // the CAJA_ALMACEN tally is kept.
       int[] cuenta =new int[8]; //valores del 0 al 7
       for (int i =0; i < alto; i++)
        for (int j =0; j < ancho; j++)
            cuenta[ tablero[i][j] ]++;
       numCajasColocadas =    cuenta[CAJA_ALMACEN];
    } //fin de cajasColocadas()

    /**
     * mueve el puntero de juego (o una caja si se le empuja)
     * también regresa la mejor representación del movimiento realizado para deshacer el movimiento
     *
     * i, j = posición del puntero ahora
     * i2, j2 = posición propuesta
     */
    public int mover(int quien, int i, int j, int i2, int j2) {
        // Moves whatever is at (i,j) one cell to (i2,j2) and returns the move code, or QUIETO if
        // nothing moved. For PUNTERO a box in the way is pushed first by a recursive call with
        // quien=CAJA. A box never pushes another box, and a wall stops either. Only ever called
        // with a one-cell step, so i2+vi stays one cell further on.
        boolean bSeMueveCaja =  false; //no empujamos una caja inicialmente
        int destino =   tablero[i2][j2];
        int origen =    tablero[i][j];
        int movCaja;
        // vi and vj are each -1, 0 or +1, so the code returned at the end is |vi|*(1+vi) +
        // |vj|*(2+vj), plus 4 when a box was pushed. Up (vi=-1) gives 0, left (vj=-1) gives 1,
        // down (vi=1) gives 2 and right (vj=1) gives 3, which matches ARRIBA..DERECHA, and the +4
        // matches the _CAJA constants that moverDeshacer and the history rely on.
        int vi =    i2-i; //cuánto nos movemos
        int vj =    j2-j;
        switch (destino) {
            case MURO: return  QUIETO; //intentando mover el puntero al muro
            case CAJA:
            case CAJA_ALMACEN:
                
                if (quien == PUNTERO) { //ver si podemos mover la caja el mismo #espacios
                    // The box has to leave (i2,j2) before the pointer enters it. Otherwise the
                    // cell would hold PUNTERO+CAJA and the subtraction below would leave the wrong
                    // value.
                    movCaja =   mover(CAJA, i2, j2, i2+vi, j2+vj);
                    //caja la hemos movido?
                    if (movCaja != QUIETO) { //sí que se ha movido la caja
                        bSeMueveCaja =       true;
                    } else { //se ha quedado quieta, el puntero tampoco se mueve
                        return   QUIETO;
                    }
                } else { //una caja no puede empujar otra caja
                    return   QUIETO;
                }
            // After a successful push the CAJA cases fall through to here, so the pointer move
            // below runs. Any destination other than MURO or a box (0, 2, or the marker 7) is
            // accepted.
            case ALMACEN:
                break;
            default: //espacio vacío: se puede mover
        } //fin switch()
        //ahora mover el puntero
        switch (origen) {
            case CAJA:
            case CAJA_ALMACEN: //cajas
                // Cell values are additive: ALMACEN 2 + PUNTERO 3 = PUNTERO_ALMACEN 5 and ALMACEN
                // 2 + CAJA 4 = CAJA_ALMACEN 6. Subtracting CAJA leaves the floor underneath (0 or
                // 2), and adding it to the target gives 4 or 6.
                tablero[i][j] -=        CAJA;
                tablero[i2][j2] +=      CAJA;
                break;
            case PUNTERO:
            case PUNTERO_ALMACEN: //puntero
                // Same additive rule for the pointer: 3 becomes 0 and 5 becomes 2 on the old cell.
                // puntero_i/puntero_j must follow, because keyPressed, paint and moverDeshacer all
                // work from them.
                tablero[i][j] -=        PUNTERO;
                tablero[i2][j2] +=      PUNTERO;
                puntero_i =     i2;
                puntero_j =     j2;
                break;
        } //fin switch()
        //evaluar la situación del tablero, comprobar todas las cajas sobre almacenes
        if (bSeMueveCaja) {
            // The count is only redone when a box moved. The recursive CAJA call never sets
            // bSeMueveCaja itself, so this runs once per push.
            this.cajasColocadas();
        }
        //representación del movimiento
        // ARRIBA =   0; IZQUIERDA =       1; ABAJO =      2; DERECHA =       3;
        // ARRIBA_CAJA =    4; IZQUIERDA_CAJA =   5; ABAJO_CAJA =    6; DERECHA_CAJA =     7;
        return  Math.abs(vi)*(1+vi)+Math.abs(vj)*(2+vj)+
                (bSeMueveCaja? 4 :0);
    } //fin de mover()

    //deshacer un movimiento
    public void  moverDeshacer(int movimiento) {
        // Takes a code returned by mover and reverses it. The pointer steps back opposite to the
        // recorded direction, and for _CAJA codes the box is then pulled after it.
        switch (movimiento) {
            case IZQUIERDA: mover(PUNTERO, puntero_i, puntero_j, puntero_i,    puntero_j+1); break;
            case DERECHA:   mover(PUNTERO, puntero_i, puntero_j, puntero_i,    puntero_j-1); break;
            case ARRIBA:    mover(PUNTERO, puntero_i, puntero_j, puntero_i+1,  puntero_j); break;
            case ABAJO:     mover(PUNTERO, puntero_i, puntero_j, puntero_i-1,  puntero_j); break;
            // Order matters. The pointer steps back first, updating puntero_j, so the box, now two
            // cells ahead at puntero_j-2, can be pulled into the freed cell at puntero_j-1.
            // Example: pushed left from column 5 leaves the pointer at 4 and the box at 3. Undo
            // puts the pointer back at 5, then the box at 4. These calls do not recount boxes; the
            // full repaint requested by keyPressed does.
            case IZQUIERDA_CAJA:
                mover(PUNTERO, puntero_i, puntero_j, puntero_i,    puntero_j+1);
                mover(CAJA, puntero_i, puntero_j-2, puntero_i,  puntero_j-1);
                break;
            case DERECHA_CAJA:
                mover(PUNTERO, puntero_i, puntero_j, puntero_i,    puntero_j-1);
                mover(CAJA, puntero_i, puntero_j+2, puntero_i,  puntero_j+1);
                break;
            case ARRIBA_CAJA:
                mover(PUNTERO, puntero_i, puntero_j, puntero_i+1,  puntero_j);
                mover(CAJA, puntero_i-2, puntero_j, puntero_i-1,  puntero_j);
                break;
            case ABAJO_CAJA:
                mover(PUNTERO, puntero_i, puntero_j, puntero_i-1,  puntero_j);
                mover(CAJA, puntero_i+2, puntero_j, puntero_i+1,  puntero_j);
                break;
        }
    } //fin de moverDeshacer()

    //guardar nuevo record
    public void guardarRecord() {
        try {
            // Record layout: int level, int move count, UTF name, long timestamp in milliseconds.
            ByteArrayOutputStream baos =    new ByteArrayOutputStream();
            try {
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(nivel);
                dos.writeInt(movTotal);
                dos.writeUTF(nombreRecord);
                dos.writeLong(System.currentTimeMillis());
            } catch (IOException e) {
                System.out.println(e.toString()+ " guardarRecord::ERROR::dos");
            }
            byte[] buffer =     baos.toByteArray();
            try {
                // The stored record id for this level is tried first. If setRecord throws, for
                // example because no such record exists yet, a new record is added and its id kept
                // in recordsRegistroID.
                belvera.tablaRecords.setRecord(belvera.recordsRegistroID[nivel], buffer, 0, buffer.length);
            } catch (RecordStoreException e) { //registro inexistente, nuevo registro
                belvera.recordsRegistroID[nivel] = belvera.tablaRecords.addRecord(buffer, 0, buffer.length);
            }
            System.out.println("guardarRecord::OK");
            System.out.println("    RegistroID="+belvera.recordsRegistroID[nivel]);
        } catch (RecordStoreException e) {
            System.out.println(e.toString()+ " guardarRecord::ERROR::baos");
        }
        // The in-memory records are updated even when writing to the store failed.
        movRecord =   movTotal;
        belvera.recordsNumMov[nivel] =       movTotal;
        belvera.recordsNombre[nivel] =       nombreRecord;
        belvera.recordsTimestamp[nivel] =    System.currentTimeMillis();
    } //fin de guardarRecord()

    //carga un record existente en el nivel
    public void cargarRecord() {
        nombreRecord =  belvera.recordsNombre[nivel];
        movRecord =     belvera.recordsNumMov[nivel];
        // A stored count of 0 means no record. NO_RECORD is large so that any real finishing count
        // compares as smaller at the completion check.
        if (movRecord == 0) { //0 movimientos: no hay récord
            movRecord =     NO_RECORD;
        }
        timestampRecord =   belvera.recordsTimestamp[nivel];
    } //fin de cargarRecord()

    private void cargarImagenes() {
        bloques =      new Image[8];
        // Same size rule as the constructor, because the image file names depend on ladoCelda.
        ladoCelda = belvera.CANVAS_ANCHO / ancho;
        if (ladoCelda > belvera.CANVAS_ALTO / alto) {
            ladoCelda = belvera.CANVAS_ALTO / alto;
        }
        if (ladoCelda < 4) {
            ladoCelda = 4;
        }
        if (ladoCelda > 20) {
            ladoCelda = 20;
        }
        bloques[7] =   Image.createImage(ladoCelda, ladoCelda); //el bloque 7 es una celda vacía en blanco
        // Loads /images/<side>-<value>.png for values 0..6, for example /images/17-4.png for a box
        // at side 17. A failed load leaves that slot null.
        for (int i =0; i <=6; i++) { //7 bloques
            try {
                bloques[i] =       Image.createImage("/images/"+ladoCelda+"-"+i+".png");
            } catch (IOException e) {
                System.out.println(e.toString()+" Fallo al carga /images/"+ladoCelda+"-"+i+".png");
            }
        } //fin del for
        bImgCargadas =  true;
    } //fin de cargarImagenes()

    private boolean cargarNivel() {
        int i = 0, j = 0;
        //inicializar el tablero
        tablero = new int[30][30]; //capacidad máxima
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(
                "/levels/level."+nivel);
            if ( in == null ) {
                System.out.println("Could not find the game board for level "+nivel);
                return false;
            }
            //cargar el nombre del nivel (primera línea)
            StringBuffer texto = new StringBuffer();
            int b;
            // Each byte becomes one char, so the name and author only read correctly for
            // single-byte characters.
            while ((b = in.read()) != -1 && b != '|') {
               texto.append((char)b); //añadir contenido al buffer
            }
            nombre = texto.toString();
            
            //cargar autor (resto de la primera línea)
            texto =    new StringBuffer();
            while ((b = in.read()) != -1 && b != '\n') { //fin de linea
               texto.append((char)b); //añadir contenido al buffer
            }
            autor =    texto.toString();
            
            System.out.println("Nivel "+nivel+" "+nombre+" cargado");

            //bucle carga tableros
            if (in != null) {
                // After the name|author line, the digits '0'..'6' set the cell to that value and a
                // space counts as 0. Any other byte, such as '\r', is skipped without advancing
                // the column. The last 3 or 5 read sets the pointer position; every 2, 5 and 6
                // counts as a storage cell.
                while ((b = in.read()) != -1) {
                    switch (b) {
                        case '\n':  //fin de la línea
                            // The width is reset at every newline, so the board width is the
                            // length of the last line that ends in a newline. All rows are
                            // expected to be the same length.
                            ancho =       j;
                            i++;
                            j =     0;
                            break;
                        case '0':
                        case ' ':
                            tablero[i][j] =    ESPACIO;
                            j++;
                            break;
                        case '1':
                            tablero[i][j] =    MURO;
                            j++;
                            break;
                        case '2':
                            tablero[i][j] =    ALMACEN;
                            numAlmacenes++;
                            j++;
                            break;
                        case '3':
                            tablero[i][j] =    PUNTERO;
                            puntero_i =  i;
                            puntero_j =  j;
                            j++;
                            break;
                        case '4':
                            tablero[i][j] =    CAJA;
                            j++;
                            break;
                        case '5':
                            tablero[i][j] =    PUNTERO_ALMACEN;
                            numAlmacenes++;
                            puntero_i =  i;
                            puntero_j =  j;
                            j++;
                            break;
                        case '6':
                            tablero[i][j] =    CAJA_ALMACEN;
                            numAlmacenes++;
                            j++;
                            break;
                        default: //caracteres blancos
                    } //fin del switch()
                } //fin del while()
            } else { //if-else (in==null)
                System.out.println("Could not find the game board for level "+nivel);
                return false;
            } //fin del if-else (in==null)
            // The height is the number of newlines read, so a final row without a trailing newline
            // is not counted.
            this.alto =       i;
            return true;
        } catch (IOException e) {
            return false;
        } finally { //cerrar el fichero del nivel
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
    } //fin de cargarNivel()

    //poner a 7  (blanco, para control) todos los espacios que no se usan
    public void blanquearNivel() {
        // Per row, cells from each edge up to the first wall become 7, so paint and the counters
        // can tell the outside apart from the floor. A row with no wall is marked entirely.
        for (int i =0; i < alto; i++) {
            for (int j =0; j < ancho; j++) { //izquierda
                if (tablero[i][j] == MURO) {
                    break;
                }
                tablero[i][j] =        7;
            }
            for (int j =ancho-1; j >= 0; j--) { //derecha
                if (tablero[i][j] == MURO) {
                    break;
                }
                tablero[i][j] =        7;
            }
        } //fin del for
    } //fin de blanquearNivel()

    //Aquí se capturan las pulsaciones de teclas generales
    protected void keyPressed(int keyCode) {
        int movimiento =   QUIETO; //para evaluar resultado de mover()
        int action = getGameAction(keyCode);

        /**
         * Tipos de PopUp:
         *  0   Menú genérico (4 opciones)
         *  1   Ayuda con las teclas (4)
         *  7   Mostrar el record del nivel (4)
         *  9   Nombre y autor del nivel (3)
         *  12  Información de la aplicación (4)
         *  13   Salir del juego (2)
         *  20   (meta!) nivel completado (2)
         *  21   (meta!) nivel completado con NUEVO RECORD (3)
         */

        //popUps al final de nivel. Pulsar pasa directo a otro popUp
        if (bVerPopup && tipoPopup >= 20) {
            // On the completion popups any key leaves at once: 20 goes to level selection with the
            // next level, capped at 100, and 21 goes to the record-name screen.
            switch (tipoPopup) {
                case 20: //nivel terminado
                    belvera.nivelActual++; //subir nivel
                    if (belvera.nivelActual > 100) {
                        belvera.nivelActual = 100;
                    }
                    belvera.elegirNivel =     null; //repintar menú selección nivel
                    belvera.elegirNivel =     new ElegirNivel(belvera);
                    belvera.display.setCurrent( belvera.elegirNivel );
                    break;
                case 21: //nuevo record
                    belvera.display.setCurrent( belvera.nombreRecord );
                    break;
            } //fin del switch(tipoPopUp)
            return;
        } //fin del bVerPopup && tipoPopUp>=20

        //implementación de popUps
        if (bVerPopup && tipoPopup == 13) { //salir del juego
            switch (action) {
                case Canvas.UP: //up
                    if (indice > 0) {
                        indice--;
                    }
                    break;
                // indice is kept within the popup's options, 0..1 here and 0..3 in the generic menu.
                case Canvas.DOWN: //down
                    if (indice < 1) {
                        indice++;
                    }
                    break;
                case Canvas.FIRE: //center
                    switch (indice) {
                        case 0: //volver
                            bVerPopup = false;
                            bRepintarPantalla = true;
                            repaint();
                            serviceRepaints();
                            return;
                        case 1: //salir
                            belvera.destroyApp(false);
                            belvera.notifyDestroyed();
                            repaint();
                            serviceRepaints();
                            return;
                        default:
                            repaint();
                            serviceRepaints();
                            return;
                    } //fin del switch(indice)
                default:
                    break;
            } //fin del switch(action)
            repaint();
            serviceRepaints();
            return;
        }
        if (bVerPopup && tipoPopup == 0) { //menú genérico en el juego
            switch (action) {
                case Canvas.UP: //up
                    if (indice > 0) {
                        indice--;
                    }
                    break;
                case Canvas.DOWN: //down
                    if (indice < 3) {
                        indice++;
                    }
                    break;
                case Canvas.FIRE: //center
                    switch (indice) {
                        case 0: //volver
                            bVerPopup = false;
                            bRepintarPantalla = true;
                            break;
                        case 1: //reiniciar nivel actual
                            // Restart replaces belvera.nivel with a freshly loaded board; this
                            // instance is no longer used for play.
                            belvera.nivel =   new Nivel(belvera, belvera.nivelActual);
                            belvera.cargando =    new Cargando(belvera, 0);
                            belvera.display.setCurrent( belvera.cargando );
                            break;
                        case 2: //cambiar de nivel
                            belvera.elegirNivel =     new ElegirNivel(belvera);
                            belvera.display.setCurrent( belvera.elegirNivel );
                            break;
                        case 3: //menú principal
                            belvera.menu.bPintarPantalla = true;
                            belvera.menu.generarFondo();
                            belvera.display.setCurrent( belvera.menu );
                            break;
                    } //fin del switch(indice)
            } //fin del switch(action)
            repaint();
            serviceRepaints();
            return;
        }
        if (bVerPopup) { //cualquier popUp menos los anteriores implementados
            bVerPopup = false;
            bRepintarPantalla = true;
            repaint();
            serviceRepaints();
            return;
        } //fin de continuar en el juego

        //acciones en el juego
        switch (action) {
            case Canvas.UP: // up
                //redibujar con el clip al área implicada
                clip_x =      x0 + puntero_j *ladoCelda;
                // The clip covers the pointer cell and the two cells above it, which is as far as
                // a pushed box can reach. Left and right use three cells across in the same way.
                clip_y =      y0 + (puntero_i-2) *ladoCelda;
                clip_ancho =    ladoCelda;
                clip_alto =     3 *ladoCelda;
                //mover el puntero (QUIETO=neg. si no se mueve el puntero)
                movimiento =       mover(PUNTERO, puntero_i, puntero_j, puntero_i-1, puntero_j);
                break;
            case Canvas.LEFT: //left
                clip_x =      x0 + (puntero_j-2) *ladoCelda;
                clip_y =      y0 + puntero_i *ladoCelda;
                clip_ancho =    3 *ladoCelda;
                clip_alto =     ladoCelda;
                movimiento =       mover(PUNTERO, puntero_i, puntero_j, puntero_i, puntero_j-1);
                break;
            case Canvas.RIGHT: //right
                clip_x =      x0 + puntero_j *ladoCelda;
                clip_y =      y0 + puntero_i *ladoCelda;
                clip_ancho =    3 *ladoCelda;
                clip_alto =     ladoCelda;
                movimiento =       mover(PUNTERO, puntero_i, puntero_j, puntero_i, puntero_j+1);
                break;
            case Canvas.DOWN: //down
                clip_x =      x0 + puntero_j *ladoCelda;
                clip_y =      y0 + puntero_i *ladoCelda;
                clip_ancho =    ladoCelda;
                clip_alto =     3 *ladoCelda;
                movimiento =       mover(PUNTERO, puntero_i, puntero_j, puntero_i+1,  puntero_j);
                break;
            case Canvas.FIRE: //center (deshacer movimiento)
                if (movTotal == 0) {
                    return;
                }
                // A 5x5 area around the pointer covers both undo directions, but the full repaint
                // requested below replaces it anyway.
                clip_x =      x0 +    (puntero_j-2) *ladoCelda;
                clip_y =      y0 +   (puntero_i-2) *ladoCelda;
                clip_ancho =    5 *ladoCelda;
                clip_alto =     5 *ladoCelda;
                // History is 1-based: movHistorial[movTotal] is the last move and slot 0 is never
                // used.
                moverDeshacer(movHistorial[movTotal]); //cojo el último mov. de la lista
                movTotal--;
                //pinta la pantalla
                bRepintarPantalla = true;
                repaint();
                this.serviceRepaints();
                return;
            default:
                // Keys with no game action: 0 opens the menu, # the quit dialog, * the app info,
                // 1/7/9 the help, record and level name, and 3 toggles the scoreboard.
                switch (keyCode) { //teclas sin acción de juego
                    case Canvas.KEY_NUM0:
                        tipoPopup =   0;
                        bVerPopup =       true;
                        break;
                    case Canvas.KEY_POUND:
                        tipoPopup =   13;
                        bVerPopup =       true;
                        break;
                    case Canvas.KEY_NUM1:
                        tipoPopup =   1;
                        bVerPopup =       true;
                        break;
                    case Canvas.KEY_STAR:
                        tipoPopup =   12;
                        bVerPopup =       true;
                        break;
                    case Canvas.KEY_NUM3:
                        bRepintarPantalla = true;
                        if (bVerMarcador)  bVerMarcador = false;
                        else    bVerMarcador = true;
                        break;
                    case Canvas.KEY_NUM7:
                        tipoPopup =   7;
                        bVerPopup =       true;
                        break;
                    case Canvas.KEY_NUM9:
                        tipoPopup =   9;
                        bVerPopup =       true;
                        break;
                }
                repaint();
                serviceRepaints();
                return;
        } //fin del switch(getGameAction)
        // Blocked moves are neither counted nor recorded.
        if (movimiento == QUIETO) {
            return;
        }
        // The count is raised before storing, which keeps slot 0 empty and the last move at index
        // movTotal.
        movTotal++; //he movido, apunto el movimiento
        //copiar lista completa (ampliada) si hace falta
        if (movTotal >= movHistorial.length) {
            //incremento al movTotal actual 100 más
            int[] historialAmpliado =   new int[movHistorial.length+100];
            // Grows by 100 when full. Example: when movTotal reaches 200, the history becomes 300
            // slots with the old contents copied over.
            System.arraycopy(movHistorial, 0, historialAmpliado, 0, movHistorial.length);
            movHistorial =   historialAmpliado;
        }
        //apuntar el movimiento
        movHistorial[movTotal] =     movimiento;
        this.repaint();
        this.serviceRepaints();
        //avisar si se ha completado ya la carga
        if (numAlmacenes == numCajasColocadas) { //se ha completado la carga
            bVerPopup =       true;
            // Strictly fewer moves than the stored record counts as a new record. With NO_RECORD
            // any completion qualifies.
            if (movTotal < movRecord)  tipoPopup =   21; //nuevo record
            else   tipoPopup =   20;
            this.repaint();
            this.serviceRepaints();
        }
    } //fin de keyPressed()

    public void paint(Graphics g) {
        // While the scoreboard is shown, the clip is stretched to the bottom-right corner so the
        // move counter there is redrawn.
        if (bVerMarcador) {//recalcular área de pantalla si había marcador
            clip_ancho =    belvera.CANVAS_ANCHO-clip_x;
            clip_alto =     belvera.CANVAS_ALTO-clip_y;
        }
        if (bVerPopup) {
            popup_i =       popUp(tipoPopup); //generar una imagen con la info popup
        }
        // A full repaint overrides every clip set by the key handling or by popUp.
        if (bRepintarPantalla == true) { //repintar toda la pantalla
            clip_y =     clip_x =        0;
            clip_ancho =    belvera.CANVAS_ANCHO;
            clip_alto =     belvera.CANVAS_ALTO;
        }
        g.setClip(clip_x, clip_y, clip_ancho, clip_alto); //ajustar clip

        // Otherwise only the pointer cell and its four neighbours are drawn. After a move these
        // include the cell just left and, for a push, the box's new cell. The pointer must
        // therefore never sit on the outer row or column.
        if (bRepintarPantalla == true) { //pinta todos los bloques del mapa
            bRepintarPantalla =     false;
            g.setColor(0xFFFFFF); //blanco
            g.fillRect(0, 0, belvera.CANVAS_ANCHO, belvera.CANVAS_ALTO);
            int[] cuenta =   new int[8]; //valores del 0 al 7
            for (int i =0; i < alto; i++) {
                for (int j =0; j < ancho; j++) {
                    //bloques
                    cuenta[ tablero[i][j] ]++;
                    g.drawImage(bloques[ tablero[i][j] ], x0+j*ladoCelda, y0+i*ladoCelda, Graphics.TOP | Graphics.LEFT);
                }
            } //fin del for
            // Recounts boxes on storage from the full board, keeping the count right after undo.
            numCajasColocadas = cuenta[CAJA_ALMACEN];
        } else { //sólo pintar las celdas alrededor del puntero
            //celda izquierda
            g.drawImage(bloques[ tablero[puntero_i][puntero_j-1] ], x0+(puntero_j-1)*ladoCelda,
                y0+puntero_i*ladoCelda, Graphics.TOP | Graphics.LEFT);
            //celda derecha
            g.drawImage(bloques[ tablero[puntero_i][puntero_j+1] ], x0+(puntero_j+1)*ladoCelda,
                y0+puntero_i*ladoCelda, Graphics.TOP | Graphics.LEFT);
            //celda central
            g.drawImage(bloques[ tablero[puntero_i][puntero_j] ], x0+puntero_j*ladoCelda,
                y0+puntero_i*ladoCelda, Graphics.TOP | Graphics.LEFT);
            //celda superior
            g.drawImage(bloques[ tablero[puntero_i-1][puntero_j] ], x0+puntero_j*ladoCelda,
                y0+(puntero_i-1)*ladoCelda, Graphics.TOP | Graphics.LEFT);
            //celda inferior
            g.drawImage(bloques[ tablero[puntero_i+1][puntero_j] ], x0+puntero_j*ladoCelda,
                y0+(puntero_i+1)*ladoCelda, Graphics.TOP | Graphics.LEFT);
        }
        //marcador. Formato: L[nivel]:[nombre] arriba, R:[record] M:[movimientos] abajo
        if (bVerMarcador) {
            String s = "";
            if (movRecord != NO_RECORD)  s = "R:"+movRecord+" ";
            g.setFont(belvera.fuenteMN);
            g.setColor(0x0099FF); //azul
            // Drawn in blue at offsets 0 and 2 and in black at 1 in between, giving the text an
            // outline.
            g.drawString("L"+nivel+":"+nombre, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawString("L"+nivel+":"+nombre, 2, 0, Graphics.TOP | Graphics.LEFT);
            g.drawString(s+"M:"+movTotal,
                belvera.CANVAS_ANCHO, belvera.CANVAS_ALTO, Graphics.BOTTOM | Graphics.RIGHT);
                if (movTotal-1 >= 0) {
                g.drawString(s+"M:"+(movTotal-1),
                    belvera.CANVAS_ANCHO-1, belvera.CANVAS_ALTO, Graphics.BOTTOM | Graphics.RIGHT);
            }
            g.drawString(s+"M:"+movTotal,
                belvera.CANVAS_ANCHO-2, belvera.CANVAS_ALTO, Graphics.BOTTOM | Graphics.RIGHT);
            g.setColor(0x000000); //negro
            g.drawString("L"+nivel+":"+nombre, 1, 0, Graphics.TOP | Graphics.LEFT);
            g.drawString(s+"M:"+movTotal,
                belvera.CANVAS_ANCHO-1, belvera.CANVAS_ALTO, Graphics.BOTTOM | Graphics.RIGHT);
        }
        //ventana de info flotante
        if (bVerPopup) {
            g.drawImage(popup_i, clip_x, clip_y, Graphics.TOP | Graphics.LEFT);
        }
    } //fin de paint

    //generador de popup, regresa una imagen del tamaño adecuado
    public Image popUp(int tipo) {
        // Types 7 and 12 take the default of 4 lines. Any type without a drawing case below gets a
        // 1x1 image instead.
        int lineas = 4; //por defecto
        switch (tipo) {
            case 0:     lineas = 4; break;
            case 1:     lineas = 4; break;
            case 9: //nivel cargado
            case 21:
            case 13:    lineas = 3; break;
            case 10: //fin de nivel
            case 20:   lineas = 2;   break;
            default: lineas = 4;
        }
        clip_ancho =    belvera.CANVAS_ANCHO-10;
        // Example: a 12-pixel font and 4 lines give (12+2)*4 = 56 pixels high; on a 176-wide
        // canvas the width is 166 with x=5. These clip values are also where paint places the
        // popup.
        clip_alto =     (belvera.fuenteMN.getHeight()+2)*lineas;
        clip_x =        (belvera.CANVAS_ANCHO-clip_ancho)/2;
        clip_y =        (belvera.CANVAS_ALTO-clip_alto)/2;
        Image image = Image.createImage(clip_ancho, clip_alto);
        Graphics g = image.getGraphics();
        //fondo
        g.setColor(0x000000);
        g.fillRect(0, 0, clip_ancho, clip_alto);
        //rectangulo
        g.setColor(0xFF0000);//rojo
        g.drawRect(0, 0, clip_ancho-1, clip_alto-1);
        //contenido del popup
        switch (tipo) {
            case 0: //menú genérico
                g.setFont(belvera.fuenteMN);
                //Continuar
                g.setColor(0xFFFFFF);//blanco
                if (indice == 0)  g.setColor(0xFF0000);
                g.drawString("Continue", clip_ancho/2, 4, Graphics.HCENTER | Graphics.TOP);
                //Reiniciar nivel
                g.setColor(0xFFFFFF);
                if (indice == 1)  g.setColor(0xFF0000);
                g.drawString("Restart Level", clip_ancho/2, 4+belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                //Cambiar de nivel
                g.setColor(0xFFFFFF);
                if (indice == 2)  g.setColor(0xFF0000);
                g.drawString("Change Level", clip_ancho/2, 4+2*belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                //Menu principal
                g.setColor(0xFFFFFF);
                if (indice == 3)  g.setColor(0xFF0000);
                g.drawString("Main Menu", clip_ancho/2, 4+3*belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                break;
            case 1: //explicar controles
                g.setFont(belvera.fuenteMN);
                g.setColor(0xFFFFFF);//blanco
                g.drawString("2,4,6,8: Move", clip_ancho/2, 4, Graphics.HCENTER | Graphics.TOP);
                g.drawString("5: Undo move", clip_ancho/2, 4+belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                g.drawString("0,#: Menus", clip_ancho/2, 4+2*belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                g.drawString("1,3,7,9,*: Info", clip_ancho/2, 4+3*belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                break;
            case 7: //record, número y nombre
                g.setFont(belvera.fuenteMN);
                // Reads the record from the level held in belvera.nivel, not from this instance's
                // own fields.
                if (belvera.nivel.movRecord == Nivel.NO_RECORD) { //decir que no hay record
                    g.setColor(0xFF0000);//rojo
                    g.drawString("NO RECORD", clip_ancho/2, 4+belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                    g.setColor(0xFFFFFF);//blanco
                    g.drawString("Level incomplete!", clip_ancho/2, 4+2*belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                } else { //mostrar el record
                    g.setColor(0xFF0000);//rojo
                    g.drawString("RECORD", clip_ancho/2, 4, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(0xFFFFFF);//blanco
                    g.drawString(belvera.nivel.movRecord+" moves", clip_ancho/2, 4+belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                    g.setFont(belvera.fuenteM);
                    g.drawString(belvera.nivel.nombreRecord, clip_ancho/2, 4+2*belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                    g.drawString( belvera.ej3Date(4, belvera.nivel.timestampRecord), clip_ancho/2, 4+3*belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                }
                break;
            case 9: //nombre y autor de nivel
                g.setFont(belvera.fuenteMN);
                g.setColor(0xFF0000);//rojo
                g.drawString("Level: "+nivel, clip_ancho/2, 3, Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xFFFFFF);//blanco
                g.drawString(nombre, clip_ancho/2, 3+belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                g.setFont(belvera.fuenteM);
                g.drawString("(c)"+autor, clip_ancho/2, 3+2*belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                break;
            case 12: //información de la aplicación
                g.setFont(belvera.fuenteMN);
                g.setColor(0xFF0000);//rojo
                g.drawString("EJ3 BelveRa", clip_ancho/2, 4, Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xFFFFFF);//blanco
                g.drawString("(c)P.R Ortega", clip_ancho/2, 4+belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                g.setFont(belvera.fuenteM);
                g.drawString("S:"+belvera.CANVAS_ANCHO+"x"+belvera.CANVAS_ALTO+"x"+belvera.display.numColors(), clip_ancho/2, 4+2*belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                g.drawString("L:"+belvera.nivel.ancho+"x"+belvera.nivel.alto+"x"+belvera.nivel.ladoCelda, clip_ancho/2, 4+3*belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                break;
            case 13: //salir del juego
                g.setFont(belvera.fuenteMN);
                g.setColor(0xFFFFFF);//blanco
                g.drawString("Quit Game?", clip_ancho/2, 3, Graphics.HCENTER | Graphics.TOP);
                //Continuar
                g.setColor(0xFFFFFF);
                if (indice == 0)  g.setColor(0xFF0000);
                g.drawString("Continue", clip_ancho/2, 3+belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                //Salir
                g.setColor(0xFFFFFF);
                if (indice == 1)  g.setColor(0xFF0000);
                g.drawString("Quit", clip_ancho/2, 3+2*belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                break;
            case 20: //fin de nivel
                g.setFont(belvera.fuenteMN);
                g.setColor(0xFF0000);//rojo
                g.drawString("LEVEL", clip_ancho/2, 2, Graphics.HCENTER | Graphics.TOP);
                g.drawString("COMPLETED!", clip_ancho/2, 2+belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                break;
            case 21: //nuevo record
                g.setFont(belvera.fuenteMN);
                g.setColor(0xFF0000);//rojo
                g.drawString("LEVEL", clip_ancho/2, 3, Graphics.HCENTER | Graphics.TOP);
                g.drawString("COMPLETED!", clip_ancho/2, 3+belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xFFFFFF);//blanco
                g.drawString("NEW RECORD!", clip_ancho/2, 3+2*belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
                break;
            default:
                // paint always draws popup_i while a popup is shown, so an image is returned even
                // for unknown types.
                image =       Image.createImage(1, 1); //imagen mínima para evitar nullpointer
        } //fin del switch(tipo)
        return image;
    } //fin de popUp
} //fin de la clase
