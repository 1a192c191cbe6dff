/*
 * Level selection screen: a top bar with five cursor positions (jump back ten, back one, the level
 * label, forward one, jump forward ten), a scaled colour preview of the current level's board, the
 * level's stats and its record. Left and Right move the cursor and Fire acts on it. Moving through
 * the levels rebuilds belvera.nivel within levels 1 to 100, while Fire on the label starts a type
 * 0 Cargando that loads images and shows the level. Up and Down step one level directly. Key 0
 * opens a pause popup drawn into an offscreen image; while it is open, keys only move through its
 * three options. keyPressed and popUp set the shared clip fields to limit what paint redraws, and
 * bRepintarPantalla widens the clip to the whole screen for one paint.
 */
package belvera.src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pantalla de selección de nivel
 * Muestra una vista previa del tablero del nivel elegido y su record.
 */
public class ElegirNivel extends Canvas
 {
    // instancia de la midlet
    BelveRa belvera;

    /**
     * Cell codes of belvera.nivel.tablero; paint's preview switch chooses a colour for each, and
     * any other code leaves the cell undrawn.
     */
    public static final int ESPACIO = 0;
    public static final int MURO = 1;
    public static final int ALMACEN = 2;
    public static final int PUNTERO = 3;
    public static final int PUNTERO_ALMACEN = 5;
    public static final int CAJA = 4;
    public static final int CAJA_ALMACEN = 6;

    /**
     * When set, the next paint widens the clip to the whole screen and clears this flag; otherwise
     * only the clip rectangle left by keyPressed or popUp is redrawn.
     */
    public boolean bRepintarPantalla = true;

    public boolean bVerPopup = false;


    public int clip_x, clip_y, clip_ancho, clip_alto; //área a repintar
    public Image popup_i;

    public int tipoPopup = 0;

    /**
     * indice is the top-bar cursor, kept between 0 and 4 and starting on the level label at 2;
     * indiceMenu is the highlighted popup option, kept between 0 and 2.
     */
    public int indice = 2;
    public int indiceMenu = 0;

    /**
     * A Nivel for nivelActual is built at once so the first paint has a board to preview.
     */
    public ElegirNivel(BelveRa belvera)
    {
        this.belvera = belvera;
        belvera.nivel = new Nivel(belvera,belvera.nivelActual);
    }

    protected void keyPressed(int keyCode) 
    {
        int gameAction = getGameAction(keyCode); //Establecer la acción
        // While the pause popup is open, every key is handled here and returns, so the top-bar
        // logic below is skipped.
        if( bVerPopup && tipoPopup == 0)
        {
            switch(gameAction)
            {
                case Canvas.DOWN:
                    if(indiceMenu<2)
                        indiceMenu++;
                    break;
                case Canvas.UP:
                    if(indiceMenu>0)
                        indiceMenu--;
                    break;
                // Fire closes the popup: option 0 resumes with a full redraw to erase the popup,
                // option 1 resets the option and shows the menu with its background rebuilt,
                // option 2 ends the midlet.
                case Canvas.FIRE:
                    bVerPopup = false;
                    switch(indiceMenu)
                    {
                        case 0:
                            bRepintarPantalla = true;
                            //Continuar
                            repaint();
                            serviceRepaints();
                            return;
                        case 1:
                            indiceMenu = 0;
                            belvera.menu.bPintarPantalla = true;
                            belvera.menu.generarFondo();
                            belvera.display.setCurrent(belvera.menu);
                            repaint();
                            serviceRepaints();
                            return;
                        case 2:
                            belvera.destroyApp(false);
                            belvera.notifyDestroyed();
                            repaint();
                            serviceRepaints();
                            return;
                        default:
                            repaint();
                            serviceRepaints();
                            return;
                    }
                default:
                    repaint();
                    serviceRepaints();
                    return;
            }
            // Reached only after Up or Down, to redraw the popup with the new highlighted option.
            repaint();
            serviceRepaints();
            return;
        }
        // By default the clip is just the top bar strip, so moving the cursor redraws one row;
        // actions that change the level set bRepintarPantalla to redraw everything.
        clip_x = 0;
        clip_y = 0;
        clip_ancho = belvera.CANVAS_ANCHO;
        clip_alto = belvera.fuenteMN.getHeight();
        switch(gameAction)
        {
            case LEFT:
                if(indice>0)
                {
                    indice--;
                }
                break;
            case RIGHT:
                if(indice<4)
                {
                    indice++;
                }
                break;
            case FIRE:
                bRepintarPantalla = true;
                switch (indice)
                {
                    // Jumps back ten only when nivelActual is above 10, e.g. 15 becomes 5 but 7
                    // stays 7; case 4 jumps forward only if the result is at most 100, e.g. 90
                    // becomes 100 but 95 stays.
                    case 0:
                        if (belvera.nivelActual>10)
                        {
                            belvera.nivelActual-=10;
                            belvera.nivel = new Nivel(belvera,belvera.nivelActual);
                        }
                        break;
                    case 1:
                        if (belvera.nivelActual>1)
                        {
                            belvera.nivelActual--;
                            belvera.nivel = new Nivel(belvera,belvera.nivelActual);
                        }
                        break;
                    case 2:
                        // Cargando type 0 loads the block images on its first paint and then shows
                        // belvera.nivel, the level being previewed.
                        belvera.cargando = new Cargando(belvera,0);
                        belvera.display.setCurrent(belvera.cargando);
                        break;
                    case 3:
                        if (belvera.nivelActual+1<=100)
                        {
                            belvera.nivelActual++;
                            belvera.nivel = new Nivel(belvera,belvera.nivelActual);
                        }
                        break;
                    case 4:
                        if (belvera.nivelActual+10<=100)
                        {
                            belvera.nivelActual+=10;
                            belvera.nivel = new Nivel(belvera,belvera.nivelActual);
                        }
                        break;
                }
                break;
            // Up and Down change the level by one without moving the top-bar cursor.
            case DOWN:
                if (belvera.nivelActual>1)
                {
                    bRepintarPantalla = true;
                    belvera.nivelActual--;
                    belvera.nivel = new Nivel(belvera,belvera.nivelActual);
                }
                break;
            case UP:
                if (belvera.nivelActual+1<=100)
                {
                    bRepintarPantalla = true;
                    belvera.nivelActual++;
                    belvera.nivel = new Nivel(belvera,belvera.nivelActual);
                }
                break;
            default:
                // Other keys are checked by raw key code; key 0 opens the pause popup with the
                // option highlighted last time.
                switch(keyCode)
                {
                    case Canvas.KEY_NUM0:
                        tipoPopup = 0;
                        bVerPopup = true;
                        break;
                }
        }
        repaint();
        serviceRepaints();
    }

    public void paint(Graphics g)
    {
        int i,j;
        if( bVerPopup )
        {
            // popUp rebuilds the popup image on each paint and sets the clip fields to its centred
            // rectangle, so only that area is redrawn unless a full redraw is pending.
            popup_i = popUp(tipoPopup);
        }
        if(bRepintarPantalla)
        {
            bRepintarPantalla = false;
            clip_x = 0;
            clip_y = 0;
            clip_ancho = belvera.CANVAS_ANCHO;
            clip_alto = belvera.CANVAS_ALTO;
        }
        g.setClip(clip_x,clip_y,clip_ancho,clip_alto);
        //SE PINTA EL FONDO EN BLANCO
        g.setColor(0xFFFFFF);
        // The fill covers the whole screen but only lands inside the clip set above.
        g.fillRect(0,0,belvera.CANVAS_ANCHO,belvera.CANVAS_ALTO);
        g.setColor(0x0099FF);
        g.fillRect(0,0,belvera.CANVAS_ANCHO,belvera.fuenteMN.getHeight());
        int temp;
        // A quarter of the width places the single arrows; each symbol is drawn twice, one pixel
        // apart, to thicken it.
        temp = belvera.CANVAS_ANCHO/4;
        g.setFont(belvera.fuenteMN);
        g.setColor(0x000000);
        if(indice == 0) g.setColor(0xFF0000);
        g.drawString("<<",0,0,g.TOP|g.LEFT);
        g.drawString("<<",0+1,0,g.TOP|g.LEFT);
        g.setColor(0x000000);
        if(indice == 1) g.setColor(0xFF0000);
        g.drawString("<",temp,0,g.TOP|g.HCENTER);
        g.drawString("<",temp+1,0,g.TOP|g.HCENTER);
        g.setColor(0x000000);
        if(indice == 2) g.setColor(0xFF0000);
        g.drawString("L: "+belvera.nivelActual,belvera.CANVAS_ANCHO/2,0,g.TOP|g.HCENTER);
        g.setColor(0x000000);
        if(indice == 3) g.setColor(0xFF0000);
        g.drawString(">",3*temp,0,g.TOP|g.HCENTER);
        g.drawString(">",3*temp-1,0,g.TOP|g.HCENTER);
        g.setColor(0x000000);
        if(indice == 4) g.setColor(0xFF0000);
        g.drawString(">>",belvera.CANVAS_ANCHO,0,g.TOP|g.RIGHT);
        g.drawString(">>",belvera.CANVAS_ANCHO-1,0,g.TOP|g.RIGHT);
        // tamaño de celda de la vista previa
        temp = belvera.CANVAS_ANCHO/2/belvera.nivel.ancho;
        if(belvera.CANVAS_ANCHO/2/belvera.nivel.alto<temp)
            temp = belvera.CANVAS_ANCHO/2/belvera.nivel.alto;
        // Centres the board vertically below the top bar, e.g. height 208, font 16, 11 rows of 4
        // pixels give 16 + (208-16-44)/2 = 90.
        int ydiff = belvera.fuenteMN.getHeight() + (belvera.CANVAS_ALTO - belvera.fuenteMN.getHeight() - belvera.nivel.alto*temp)/2;
        for( i=0; i<belvera.nivel.alto; i++ )
        {
            for( j=0; j<belvera.nivel.ancho; j++ )
            {
                switch(belvera.nivel.tablero[i][j])
                {
                    case ESPACIO: 	g.setColor(0xBBBBBB);
                                    g.fillRect(j*temp,i*temp+ydiff,temp,temp);
                                    break;
                    case MURO: 	g.setColor(0x00AA00);
                                g.fillRect(j*temp,i*temp+ydiff,temp,temp);
                                break;
                    case ALMACEN: 	g.setColor(0xFFFF00);
                                    g.fillRect(j*temp,i*temp+ydiff,temp,temp);
                                    break;
                    case CAJA: 	g.setColor(0x997000);
                                g.fillRect(j*temp,i*temp+ydiff,temp,temp);
                                break;
                    case PUNTERO: 	g.setColor(0xBBBBBB); // fondo gris
                                    g.fillRect(j*temp,i*temp+ydiff,temp,temp);
                                    g.setColor(0xFF0000); //circulo rojo en el centro
                                    g.fillArc(j*temp,i*temp+ydiff,temp,temp,0,360);
                                    break;
                    case CAJA_ALMACEN: 	g.setColor(0x997000);//fondo marron
                                        g.fillRect(j*temp,i*temp+ydiff,temp,temp);
                                        g.setColor(0xFFFF00); //borde amarillo
                                        g.drawRect(j*temp,i*temp+ydiff,temp-1,temp-1);
                                        break;
                    case PUNTERO_ALMACEN: 	g.setColor(0xFFFF00); 	//fondo amarillo
                                            g.fillRect(j*temp,i*temp+ydiff,temp,temp);
                                            g.setColor(0xFF0000); //circulo rojo al centro
                                            g.fillArc(j*temp,i*temp+ydiff,temp,temp,0,360);
                                            break;
                }
            }
        }
        g.setColor(0x000000);

        g.setFont(belvera.fuenteMN);
        // Name, box count and board size are stacked right-aligned down the right edge.
        g.drawString(belvera.nivel.nombre,belvera.CANVAS_ANCHO,belvera.fuenteMN.getHeight(),g.TOP|g.RIGHT);
        g.setFont(belvera.fuenteM);
        g.drawString(""+belvera.nivel.numAlmacenes+" bo.",belvera.CANVAS_ANCHO,2*belvera.fuenteMN.getHeight(),g.TOP|g.RIGHT);
        g.drawString(""+belvera.nivel.ancho+"x"+belvera.nivel.alto,belvera.CANVAS_ANCHO,3*belvera.fuenteM.getHeight(),g.TOP|g.RIGHT);

        // Whether a record exists is read from the midlet array filled by the type 1 Cargando,
        // where zero means none, while the shown values come from the Nivel object.
        if(belvera.recordsNumMov[belvera.nivelActual] != 0)
        {
            // Record lines are stacked upward from the bottom-right corner: date, name, moves,
            // then the heading.
            g.drawString(belvera.ej3Date(4,belvera.nivel.timestampRecord),belvera.CANVAS_ANCHO,belvera.CANVAS_ALTO,g.BOTTOM|g.RIGHT);
            g.drawString(belvera.nivel.nombreRecord,belvera.CANVAS_ANCHO,belvera.CANVAS_ALTO-belvera.fuenteM.getHeight(),g.BOTTOM|g.RIGHT);
            g.drawString(""+belvera.nivel.movRecord+"mov.",belvera.CANVAS_ANCHO,belvera.CANVAS_ALTO-2*belvera.fuenteM.getHeight(),g.BOTTOM|g.RIGHT);
            g.setFont(belvera.fuenteMN);
            g.drawString("RECORD",belvera.CANVAS_ANCHO,belvera.CANVAS_ALTO-3*belvera.fuenteMN.getHeight(),g.BOTTOM|g.RIGHT);
        }
        else
        {
            g.setFont(belvera.fuenteMN);
            g.drawString("NO RECORD!!",belvera.CANVAS_ANCHO,belvera.CANVAS_ALTO,g.BOTTOM|g.RIGHT);
        }
        // The popup is drawn last, on top of the preview, at the clip origin that popUp set.
        if ( bVerPopup ) g.drawImage(popup_i,clip_x,clip_y,g.TOP|g.LEFT);
    }

    /**
     * Builds the popup image and, as a side effect, sets the clip fields to its rectangle:
     * width-10 by 3*(font height+2), e.g. 166x54 at x 5 on a 176-wide screen with a 16-pixel font.
     */
    public Image popUp(int tipo)
    {
        int numOpciones = 3;
        clip_ancho = belvera.CANVAS_ANCHO -10;
        clip_alto = numOpciones*(belvera.fuenteMN.getHeight() + 2);
        clip_x = (belvera.CANVAS_ANCHO-clip_ancho)/2;
        clip_y = (belvera.CANVAS_ALTO-clip_alto)/2;
        Image popup = Image.createImage(clip_ancho,clip_alto);
        Graphics gpopup = popup.getGraphics();
        gpopup.setColor(0x000000);
        gpopup.fillRect(0,0,clip_ancho,clip_alto);
        gpopup.setColor(0xFF0000);
        gpopup.drawRect(0,0,clip_ancho-1,clip_alto-1);
        switch(tipo)
        {
            case 0: //Menu de pausa
                gpopup.setFont(belvera.fuenteMN);
                // Options start 3 pixels from the top, each one font height below the last, and
                // the highlighted one is drawn in red.
                int i = 3;
                gpopup.setColor(0xFFFFFF);
                if(indiceMenu == 0) gpopup.setColor(0xFF0000);
                gpopup.drawString("Continue",clip_ancho/2,i,gpopup.TOP|gpopup.HCENTER);
                gpopup.setColor(0xFFFFFF);
                if(indiceMenu == 1) gpopup.setColor(0xFF0000);
                gpopup.drawString("Main Menu",clip_ancho/2,i+=belvera.fuenteMN.getHeight(),gpopup.TOP|gpopup.HCENTER);
                gpopup.setColor(0xFFFFFF);
                if(indiceMenu == 2) gpopup.setColor(0xFF0000);
                gpopup.drawString("Quit Game",clip_ancho/2,i+=belvera.fuenteMN.getHeight(),gpopup.TOP|gpopup.HCENTER);
                break;
            default:
                // Any other type returns a 1x1 image, but the clip fields still hold the full
                // popup rectangle set above.
                popup = Image.createImage(1,1);
                break;
        }
        return popup;
    }
 }
