/**
 * Holds the game's menu and help text as a table with one row per language and one column per text
 * ID. The language constants 0 to 4 (English, Spanish, Italian, French, German) match the row
 * order, and the text IDs 0 to 32 match the column order, so each row has 33 entries. indexMap
 * lists the IDs in ascending order, so indexMap[i] equals i. The language starts as English.
 * setLanguage stores any value unchecked, so a lookup such as strings[getLanguage()][id] needs a
 * language from 0 to 4 and an ID from 0 to 32.
 */
public class TextResources {
	public static int languageEnglish = 0;
	public static int languageFrench = 3;
	public static int languageGerman = 4;
	public static int languageSpanish = 1;
	public static int languageItalian = 2;
	
	public int language;
	
	public static int textBack = 32;
	public static int textHighscoresTitle = 18;
	public static int textContinue = 1;
	public static int textEnglishName = 20;
	public static int textFrancaisName = 23;
	public static int textGameOver = 19;
	public static int textDeutschName = 24;
	public static int textHelp = 4;
	public static int textUseGrabber = 8;
	public static int textToMoveBlocks = 9;
	public static int textUpAndDown = 10;
	public static int textStackBlocks = 11;
	public static int textGroupsOf3 = 12;
	public static int textGainBonuses = 13;
	public static int textMatching = 14;
	public static int textPts = 15;
	public static int textLvl = 16;
	public static int textHelpTitle = 17;
	public static int textHighscores = 3;
	public static int textItalianoName = 22;
	public static int textLanguage = 25;
	public static int textMusic = 28;
	public static int textNewGame = 0;
	public static int textOff = 31;
	public static int textOn = 30;
	public static int textOptions = 2;
	public static int textPaused = 6;
	public static int textExit = 5;
	public static int textResume = 7;
	public static int textSfx = 27;
	public static int textEspanolName = 21;
	public static int textAim = 26;
	public static int textVibration = 29;
	public String[][] strings;
	public int[] indexMap = 
		{
			TextResources.textNewGame,			
			TextResources.textContinue,			
			TextResources.textOptions,			
			TextResources.textHighscores,			
			TextResources.textHelp,			
			TextResources.textExit,
			TextResources.textPaused,
			TextResources.textResume,
			TextResources.textUseGrabber,
			TextResources.textToMoveBlocks,
			TextResources.textUpAndDown,
			TextResources.textStackBlocks,
			TextResources.textGroupsOf3,
			TextResources.textGainBonuses,
			TextResources.textMatching,
			TextResources.textPts,
			TextResources.textLvl,
			TextResources.textHelpTitle,
			TextResources.textHighscoresTitle,
			TextResources.textGameOver,
			TextResources.textEnglishName,
			TextResources.textEspanolName,
			TextResources.textItalianoName,
			TextResources.textFrancaisName,
			TextResources.textDeutschName,
			TextResources.textLanguage,
			TextResources.textAim,
			TextResources.textSfx,
			TextResources.textMusic,
			TextResources.textVibration,
			TextResources.textOn,
			TextResources.textOff,
			TextResources.textBack
		};
	public TextResources(){
			
		this.strings = new String[][]{

        	{
         		"New game", //textNewGame
         		"Continue", //textContinue,
         		"Options", //textOptions,
         		"Highscores", //textHighscores,
         		"Help", //textHelp,
         		"Exit", //textExit,
         		"Paused", //textPaused,
         		"Resume", //textResume,
         		"Use the grabber", //textUseGrabber,
         		"to move blocks", //textToMoveBlocks,
         		"up and down.", //textUpAndDown,
         		"Stack blocks in", //textStackBlocks,
         		"groups of 3.", //textGroupsOf3,
         		"Gain bonuses for", //textGainBonuses,
         		"matching 4 and 5.", //textMatching,
         		"PTS", //textPts,
         		"LVL", //textLvl,
         		"HELP", //textHelpTitle,
         		"HIGHSCORES", //textHighscoresTitle,
         		"GAME OVER", //textGameOver,
         		"English", //textEnglishName,
         		"Español", //textEspanolName,
         		"Italiano", //textItalianoName,
         		"Français", //textFrancaisName,
         		"Deutsch", //textDeutschName,
         		"Language",//textLanguage,
         		"AIM", //textAim,
         		"Sfx",//textSfx,
         		"Music",//textMusic,
         		"Vibration",//textVibration,
         		"On",//textOn,
         		"Off",//textOff,
         		"Back",//textBack,
         		
         		
        	},
        	{
        		"Nueva partida", //textNewGame
         		"Continuar", //textContinue,
         		"Opciones", //textOptions,
         		"Mejores puntuaciones", //textHighscores,
         		"Ayuda", //textHelp,
         		"Salir", //textExit,
         		"Pausa", //textPaused,
         		"Continuar", //textResume,
         		"Utilizar a grabber para", //textUseGrabber,
         		"mover bloques hacia", //textToMoveBlocks,
         		"arriba y hacia abajo.", //textUpAndDown,
         		"Arreglar los bloques", //textStackBlocks,
         		"en grupos de 3.", //textGroupsOf3,
         		"Ganar las primas para", //textGainBonuses,
         		"emparejar 4 y 5.", //textMatching,
         		"SP SCORE", //textPts,
         		"SP LEVEL", //textLvl,
         		"AYUDA", //textHelpTitle,
         		"MEJORES PUNTUACIONES", //textHighscoresTitle,
         		"FIN DEL JUEGO", //textGameOver,
         		"English", //textEnglishName,
         		"Español", //textEspanolName,
         		"Italiano", //textItalianoName,
         		"Français", //textFrancaisName,
         		"Deutsch", //textDeutschName,
         		"Idioma",//textLanguage,
         		"SP AIM", //textAim,
         		"Sonido",//textSfx,
         		"Música",//textMusic,
         		"Vibración",//textVibration,
         		"Activar",//textOn,
         		"Desactivar",//textOff,
         		"Atrás",//textBack,

        	},
        	{
        		"Nuova partita", //textNewGame
         		"Continua", //textContinue,
         		"Opzioni", //textOptions,
         		"Punteggi alti", //textHighscores,
         		"Guida", //textHelp,
         		"Esci", //textExit,
         		"In Pausa", //textPaused,
         		"Continua", //textResume,
         		"Usare il grabber", //textUseGrabber,
         		"per spostare i", //textToMoveBlocks,
         		"blocchi su e giù.", //textUpAndDown,
         		"Organizzare i blocchi", //textStackBlocks,
         		"nei gruppi di 3.", //textGroupsOf3,
         		"Guadagnare le indennità", //textGainBonuses,
         		"per abbinare 4 e 5.", //textMatching,
         		"IT SCORE", //textPts,
         		"IT LEVEL", //textLvl,
         		"GUIDA", //textHelpTitle,
         		"PUNTEGGI ALTI", //textHighscoresTitle,
         		"FINE PARTITA", //textGameOver,
         		"English", //textEnglishName,
         		"Español", //textEspanolName,
         		"Italiano", //textItalianoName,
         		"Français", //textFrancaisName,
         		"Deutsch", //textDeutschName,
         		"Lingua",//textLanguage,
         		"IT AIM", //textAim,
         		"Sfx",//textSfx,
         		"Musica",//textMusic,
         		"Vibra",//textVibration,
         		"On",//textOn,
         		"Off",//textOff,
         		"Indietro",//textBack,
         		
        	},
        	{
        		"Nouvelle partie", //textNewGame
         		"Continuer", //textContinue,
         		"Options", //textOptions,
         		"Meilleurs scores", //textHighscores,
         		"Aide", //textHelp,
         		"Quitter", //textExit,
         		"Pause", //textPaused,
         		"Continuer", //textResume,
         		"Employez l'agrippeur", //textUseGrabber,
         		"pour déplacer des blocs", //textToMoveBlocks,
         		"en haut et en bas.", //textUpAndDown,
         		"Arrangez les blocs dans", //textStackBlocks,
         		"les groupes de 3.", //textGroupsOf3,
         		"Bonifications de gain", //textGainBonuses,
         		"pour assortir 4 et 5.", //textMatching,
         		"SCORE", //textPts,
         		"FR LEVEL", //textLvl,
         		"AIDE", //textHelpTitle,
         		"MEILLEURS SCORES", //textHighscoresTitle,
         		"PARTIE TERMINÉE", //textGameOver,
         		"English", //textEnglishName,
         		"Español", //textEspanolName,
         		"Italiano", //textItalianoName,
         		"Français", //textFrancaisName,
         		"Deutsch", //textDeutschName,
         		"Langue",//textLanguage,
         		"FR AIM", //textAim,
         		"Sfx",//textSfx,
         		"Musique",//textMusic,
         		"Vibration",//textVibration,
         		"On",//textOn,
         		"Off",//textOff,
         		"Retour",//textBack,
         		
        	},
        	{
        		"Neues Spiel", //textNewGame
         		"Weiter", //textContinue,
         		"Optionen", //textOptions,
         		"Highscores", //textHighscores,
         		"Hilfe", //textHelp,
         		"Verl.", //textExit,
         		"Unterbr.", //textPaused,
         		"Weiter", //textResume,
         		"Den Grabscher", //textUseGrabber,
         		"verwenden, um Blöcke", //textToMoveBlocks,
         		"auf und ab zu", //textUpAndDown,
         		" verschieben. Stapel", //textStackBlocks,
         		"in den Gruppen", //textGroupsOf3,
         		"von 3. Prämien für", //textGainBonuses,
         		"stapelnde 4 und 5.", //textMatching,
         		"Kerbe", //textPts,
         		"NIVEAU", //textLvl,
         		"HILFE", //textHelpTitle,
         		"HIGHSCORES", //textHighscoresTitle,
         		"SPIELENDE", //textGameOver,
         		"English", //textEnglishName,
         		"Español", //textEspanolName,
         		"Italiano", //textItalianoName,
         		"Français", //textFrancaisName,
         		"Deutsch", //textDeutschName,
         		"Sprache",//textLanguage,
         		"GM AIM", //textAim,
         		"Sfx",//textSfx,
         		"Musik",//textMusic,
         		"Vibration",//textVibration,
         		"An",//textOn,
         		"Aus",//textOff,
         		"Zurück",//textBack,
                           
        	}
        };
		
		this.language = TextResources.languageEnglish;
		
	}
    
		public int getLanguage(){
			
			return(this.language);
			
		}
		
		public void setLanguage(int t_value){
			
			this.language = t_value;
		}
}
