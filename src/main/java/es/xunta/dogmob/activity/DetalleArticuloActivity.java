package es.xunta.dogmob.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import es.xunta.dogmob.R;

import java.util.List;

import app.model.Article;
import app.ui.adapter.IssuePagerAdapter;

/**
 * Pages through the articles that MasterDetailUtils.openArticle hands on, opened at the chosen one.
 * The page's article adds its actions to the action bar.
 */
public class DetalleArticuloActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_articulo);
        List<Article> articles = (List<Article>) getIntent().getSerializableExtra("articulos");
        Article article = (Article) getIntent().getSerializableExtra("articulo");

        ViewPager2 pager = findViewById(R.id.detalle_articulo_pager);
        pager.setAdapter(new IssuePagerAdapter(getSupportFragmentManager(), getLifecycle(), articles));
        if (savedInstanceState == null) {
            pager.setCurrentItem(articles.indexOf(article), false);
        }
    }
}
