/*
 * Holds one row of the names table (its _id, item name and category), set once by the constructor
 * and never changed after, since the class has getters only.
 */
package jp.solvolin.nandemo_roulette;

/**
 * テーブルnamesの一行
 */
public class Name {

    /** _id */
    private int id;

    /** 項目名 */
    private String name;

    /** カテゴリー名 */
    private String category;

    /**
     * コンストラクタ
     * @param id _id
     * @param name 項目名
     * @param category カテゴリー名
     */
    public Name(int id, String name, String category) {
        this.id = id;
        this.name = name;
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }
}
