/*
 * ViewModel factory that builds AndroidViewModel subclasses with the stored Application and leaves
 * every other class to NewInstanceFactory's no-argument construction.
 */
package ca.lantarix.b2b.user.log.viewmodel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.InvocationTargetException;

public class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    /**
     * Lazily created shared instance; the Application from the first getInstance call is kept, and
     * later arguments are ignored.
     */
    private static ViewModelFactory instance;
    private Application application;
    /**
     * The public constructor builds separate factories that do not touch the shared instance.
     */
    public ViewModelFactory(Application application) {
        this.application = application;
    }

    public static ViewModelFactory getInstance(Application application) {
        if(instance==null)
            instance = new ViewModelFactory(application);
        return instance;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Classes assignable to androidx.lifecycle.AndroidViewModel are built through a public constructor
        // taking Application. All other classes go to the superclass.
        if (androidx.lifecycle.AndroidViewModel.class.isAssignableFrom(modelClass)) {
            try {
                // The constructor must be public and take exactly one Application; getConstructor
                // does not find non-public ones and throws NoSuchMethodException.
                return modelClass.getConstructor(Application.class).newInstance(application);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            } catch (InstantiationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
        return super.create(modelClass);
    }
}
