/**
 * Holds the game's user-facing strings as static constants: menu and settings labels, in-game
 * messages, credits, and control hints grouped as arrays of display lines. It is abstract and has
 * no instance members, so callers read the fields statically. Each scalar string is a compile-time
 * constant, so Java inlines its value into referencing classes, and those classes must be
 * recompiled after a value changes.
 */
public abstract class GameTexts {
    /**
     * Ends with a trailing space, and won below starts with a leading one; that padding is part of
     * each value and counts in any length or concatenation.
     */
    public static final String gameTitle = "Naruto Kombat " ;
    public static final String loading = "Загрузка..." ;

    /**
     * Five entries in display order, each label line followed by the name it introduces.
     */
    public static final String[] credits = 
    {
      "(c) Developer:" , 
      "Lumen Works  ", 
      "" , 
      "(c) Publisher:", 
      "mobile-publisher.example"
    };
    
    public static final String about = "Об игре" ;
    public static final String start = "Старт" ;
    public static final String help = "Помощь" ;
    public static final String back = "Назад" ;
    public static final String ok = "Ok" ;
    public static final String newGame = "Новое" ;
    public static final String records = "Рекорды" ;
    public static final String exit = "Выход" ;
    public static final String selectOption = "Выбрать" ;
    public static final String settings = "Параметры" ;
    public static final String sound = "Звук" ;
    public static final String vibro = "Вибро" ;
    public static final String light = "Свет" ;
    public static final String continueGame = "Продолжить" ;
    
    public static final String gameOver = "Конец игры!" ;
    public static final String go = "GO!!!" ;
    public static final String timeUp = "TIME!" ;
    public static final String won = " Won!" ;
    public static final String hard = "Сложно" ;
    public static final String easy = "Легко" ;
    public static final String veryHard = "Очень сложно" ;
    public static final String rounds = "Раунды" ;
    public static final String round = "Раунд" ;
    public static final String time = "Время" ;
    public static final String seconds = "sec" ;
    public static final String training = "Тренировка" ;
    public static final String vsCpu = "VS CPU" ;
    public static final String tournament = "Турнир" ;
    public static final String survival = "Выживание" ;
    public static final String helpMode = "Help Mode" ;
    public static final String pressAnyKey = "Нажмите любую кнопку" ;
    public static final String toContinue = "Чтобы продолжить" ;
    
    /**
     * Seven hint screens, one per inner array. Inner arrays hold three to five lines (the first
     * has four, the second five, the rest three), so loops must use each row's own length.
     */
    public static final String[][] hintsShort = 
    {
        {"Нажмите :", "[4] и [6]", "для перемещения" , "левой и правой"} , 
        {"Нажмите [2]", "Подпригнуть", "Тогда [4], [6]", "прыгать" ,"левой и правой" } , 
        {"Нажмите кнопку [8]","блокировать врага" , "ударов / ногами"} , 
        {"Нажмите :", "[1], [3]", "пробить"} ,
        {"Нажмите :", "[7], [9]", "для начала" }, 
        {"Нажмите [5]", "использовать", "Супер-хит" }, 
        {"Нажмите любую","[Soft] ключ", "до конца"}
    };
    /**
     * Three longer pages covering the same controls in fewer screens, with five, five and six
     * lines. The trailing comma after the last row adds no element.
     */
    public static final String[][] hintsLong = 
    {
         {"Нажмите [4], [6]", "для перемещения влево и вправо,", "Нажмите [2], чтобы вскочить," , "Тогда [4], [6] для перехода", "левой и правой"}, 
         {"Нажмите кнопку [8]","блокировать врага", "удары / пинки,", "Нажмите [1], [3]", "Нажмите кнопку [7], [9]" } , 
         {"Нажмите кнопку [7], [9]", "для начала,", "Нажмите [5]", "использовать супер-хит," , "Нажмите [*]", "в свою очередь, включения / выключения звука"} ,  
    };
    
    /**
     * Labels for player selection, paging and end-of-mode alerts.
     */
    public static final String selectPlayer = "Выбрать игрока";
    public static final String prevPage = "предыдущую страницу";
    public static final String nextPage = "Следующая страница";
    public static final String congratulations = "Поздравляем!";
    public static final String youWon = "Вы выиграли!";
    public static final String tournamentAlert = "Турнир!";
    public static final String survivalAlert = "выживание!";
}
