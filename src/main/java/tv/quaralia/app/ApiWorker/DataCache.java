package tv.quaralia.app.ApiWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import tv.quaralia.app.ApiWorker.ApiModels.BaseModel;
import tv.quaralia.app.ApiWorker.SecondScreenAPI.QuaraliaWidget;

/**
 * The one store that every screen reads: the lists loaded from the server, the categories, the
 * chat and the chosen language. Lists are never null. addNew and addOld change a list in place, so
 * a pager given the list sees the new items.
 */
public class DataCache {
    private static final DataCache instance = new DataCache();

    private String languageCode = "ua";
    private ArrayList<BaseModel> allNews = new ArrayList<>();
    private ArrayList<BaseModel> topNews = new ArrayList<>();
    private ArrayList<BaseModel> articals = new ArrayList<>();
    private ArrayList<BaseModel> blogs = new ArrayList<>();
    private ArrayList<BaseModel> videos = new ArrayList<>();
    private ArrayList<BaseModel> programs = new ArrayList<>();
    private HashMap<Integer, String> categories = new HashMap<>();
    private ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    private ArrayList<QuaraliaWidget> informationWidgets = new ArrayList<>();

    public static DataCache getInstance() {
        return instance;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public ArrayList<BaseModel> getAllNewsList() {
        return allNews;
    }

    public void setAllNewsList(ArrayList<BaseModel> list) {
        allNews = list;
    }

    public void addNewAllNews(ArrayList<BaseModel> page) {
        addNew(allNews, page);
    }

    public void addOldAllNews(ArrayList<BaseModel> page) {
        addOld(allNews, page);
    }

    public ArrayList<BaseModel> getTopNews() {
        return topNews;
    }

    public void setTopNews(ArrayList<BaseModel> list) {
        topNews = list;
    }

    public ArrayList<BaseModel> getArticalsList() {
        return articals;
    }

    public void setArticalsList(ArrayList<BaseModel> list) {
        articals = list;
    }

    public void addNewArticals(ArrayList<BaseModel> page) {
        addNew(articals, page);
    }

    public void addOldArticals(ArrayList<BaseModel> page) {
        addOld(articals, page);
    }

    public ArrayList<BaseModel> getBlogsList() {
        return blogs;
    }

    public void setBlogsList(ArrayList<BaseModel> list) {
        blogs = list;
    }

    public void addNewBlogs(ArrayList<BaseModel> page) {
        addNew(blogs, page);
    }

    public void addOldBlogs(ArrayList<BaseModel> page) {
        addOld(blogs, page);
    }

    public ArrayList<BaseModel> getVideosList() {
        return videos;
    }

    public void setVideosList(ArrayList<BaseModel> list) {
        videos = list;
    }

    public void addNewVideos(ArrayList<BaseModel> page) {
        addNew(videos, page);
    }

    public void addOldVideos(ArrayList<BaseModel> page) {
        addOld(videos, page);
    }

    public ArrayList<BaseModel> getProgramsList() {
        return programs;
    }

    public void setProgramsList(ArrayList<BaseModel> list) {
        programs = list;
    }

    public void addNewPrograms(ArrayList<BaseModel> page) {
        addNew(programs, page);
    }

    public void addOldPrograms(ArrayList<BaseModel> page) {
        addOld(programs, page);
    }

    public void setCategories(HashMap<Integer, String> categories) {
        this.categories = categories;
    }

    /**
     * Null for an id the server has not named.
     */
    public String getCategoryName(Integer id) {
        return categories.get(id);
    }

    public ArrayList<ChatMessage> getChatMessages() {
        return chatMessages;
    }

    public void addChatMessage(ChatMessage message) {
        chatMessages.add(message);
    }

    public ArrayList<QuaraliaWidget> getInformationWidgets() {
        return informationWidgets;
    }

    public void setInformationWidgets(ArrayList<QuaraliaWidget> widgets) {
        informationWidgets = widgets;
    }

    /**
     * Puts the page's items newer than the first cached one in front of the list, newest first.
     */
    private static void addNew(ArrayList<BaseModel> list, ArrayList<BaseModel> page) {
        ArrayList<BaseModel> newer = new ArrayList<>();
        for (BaseModel item : page) {
            if ((list.isEmpty() || item.date_public > list.get(0).date_public)
                    && !list.contains(item) && !newer.contains(item)) {
                newer.add(item);
            }
        }
        Collections.sort(newer, new Comparator<BaseModel>() {
            @Override
            public int compare(BaseModel a, BaseModel b) {
                return b.date_public.compareTo(a.date_public);
            }
        });
        list.addAll(0, newer);
    }

    /**
     * Appends the page's items older than the last cached one, in the page's order.
     */
    private static void addOld(ArrayList<BaseModel> list, ArrayList<BaseModel> page) {
        for (BaseModel item : page) {
            if ((list.isEmpty() || item.date_public < list.get(list.size() - 1).date_public) && !list.contains(item)) {
                list.add(item);
            }
        }
    }
}
